/*
 * Wraps the call to method_1808 inside method_1747 of class_329 so it is forwarded only when
 * ChatOptions is missing, inactive or has keepHistory off; otherwise the call is dropped and the
 * chat keeps its lines.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_338;
import net.torrizo.uselessclient.modules.ChatOptions;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Keep the chat log on disconnect: the clear is skipped while the chat
 * options ask to keep history.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class GuiDisconnectMixin {

    @WrapOperation(
            method = "method_1747",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_338;method_1808(Z)V")
    )
    private void useless$keepChat(class_338 chat, boolean refresh, Operation<Void> op) {
        // The module is looked up on each call, so toggling it takes effect at the next
        // disconnect.
        ChatOptions m = ModuleManager.getModule(ChatOptions.class);
        if (m == null || !m.isActive() || !m.keepHistory.isEnabled()) {
            // op.call runs the original call, plus any other wrappers on it, with the same
            // arguments.
            op.call(chat, refresh);
        }
    }
}
