package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only view of the break progress of the block being mined.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_636.class)
public interface GameModeAccessor {
    /**
     * This is a generated getter, and the string must match the private target field name.
     */
    @Accessor("field_3715")
    float useless$destroyProgress();
}
