/*
 * At the start of class_7594.method_45748, forwards the sender profile's id and
 * message.method_44862() to NametagsModule.addBubble. This happens for every message passing
 * through the method while the module is registered, since no isActive check is made here.
 */
package net.torrizo.uselessclient.mixin;

import com.mojang.authlib.GameProfile;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2556;
import net.minecraft.class_7471;
import net.minecraft.class_7594;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.NametagsModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_7594.class)
public class ChatListenerMixin {

    @Inject(method = "method_45748", at = @At("HEAD"))
    private void useless$bubble(class_7471 message, GameProfile sender, class_2556.class_7602 bound, CallbackInfo ci) {
        NametagsModule bubbles = ModuleManager.getModule(NametagsModule.class);

        if (bubbles != null) {
            bubbles.addBubble(sender.id(), message.method_44862());
        }
    }
}
