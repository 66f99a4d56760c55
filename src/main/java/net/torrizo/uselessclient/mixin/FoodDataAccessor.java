/*
 * Generates a getter on class_1702 that returns its private float field_7752, the exhaustion
 * value; no setter is declared, so callers can never change it.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1702;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only view of exhaustion.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1702.class)
public interface FoodDataAccessor {
    @Accessor("field_7752")
    float useless$exhaustion();
}
