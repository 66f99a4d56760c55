/*
 * Exposes two private fields of class_636 for reading by other code: the float field_3715 and the
 * boolean field_3717.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_636.class)
public interface MultiPlayerGameModeAccessor {

    @Accessor("field_3715")
    float useless$destroyProgress();

    @Accessor("field_3717")
    boolean useless$isDestroying();
}
