/*
 * Lets HypixelModule consume chat messages before they are shown. At the start of method_44811,
 * the message's plain text goes to handleChatMessage whenever the module is registered, with no
 * isActive check here. A true result cancels the call, so the method's body and the TAIL hooks,
 * such as those in ChatComponentMixin, do not run for that message.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;
import net.torrizo.uselessclient.modules.HypixelModule;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = class_338.class, priority = 900)
public class ChatFilterMixin {

    @Inject(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V", at = @At("HEAD"), cancellable = true)
    private void useless$filter(class_2561 message, @Nullable class_7469 signature, @Nullable class_7591 tag, CallbackInfo ci) {
        HypixelModule module = ModuleManager.getModule(HypixelModule.class);

        if (module != null && module.handleChatMessage(message.getString())) {
            ci.cancel();
        }
    }
}
