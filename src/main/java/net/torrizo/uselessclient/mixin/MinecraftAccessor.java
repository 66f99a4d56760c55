/*
 * Exposes class_310's static int field_1738 through a Mixin-generated accessor; Mixin replaces the
 * throwing body.
 */
package net.torrizo.uselessclient.mixin;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface MinecraftAccessor {
    @Accessor("field_1738")
    static int uselessclient$fps() {
        throw new AssertionError();
    }
}
