/*
 * Exposes class_408's private field_2382 as useless$input(), so other code can cast a chat screen
 * to this interface and read its class_342 input.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public interface ChatScreenAccessor {

    @Accessor("field_2382")
    class_342 useless$input();
}
