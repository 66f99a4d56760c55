package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_241;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the private move vector of a client {@link class_744}.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_744.class)
public interface ClientInputAccessor {
    /**
     * Writes field_55868 directly and bypasses any logic class_744 has around it.
     */
    @Accessor("field_55868")
    void useless$setMoveVector(class_241 vector);
}
