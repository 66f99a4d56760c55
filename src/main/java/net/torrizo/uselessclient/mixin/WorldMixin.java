/*
 * Replaces the long returned by class_1150.method_3583 with Y.a_7() only when the instance is a
 * class_478 and a registered Y reports b() true.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.class_1150;
import net.minecraft.class_478;
import net.torrizo.uselessclient.o.Y;
import net.torrizo.uselessclient.o.f;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1150.class)
public class WorldMixin {
    @ModifyReturnValue(method = "method_3583", at = @At("RETURN"))
    private long uselessclient$time(long time) {
        // Any class_1150 that is not a class_478 gets the original value.
        if (!((Object) this instanceof class_478)) return time;

        Y override = f.a(Y.class);
        // A missing Y, or b() returning false, passes the time through unchanged.
        if (override == null || !override.b()) return time;
        return override.a_7();
    }
}
