/*
 * Adds input and drawing hooks to the target screen and hands each event to static helper modules,
 * which keep their own state between frames and clicks. Each hook passes the helpers the screen's
 * field_22789 and field_22790 values and, for clicks, the shadowed field_2382 input. The click and
 * key hooks run at HEAD and set a true return value when a helper reports it handled the input,
 * which cancels the screen's own handling. The emoji hook rewrites the text argument before the
 * target method reads it, so only the rewritten text goes on.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2558;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.torrizo.uselessclient.modules.EmojiPicker;
import net.torrizo.uselessclient.modules.ScreenFactory;
import net.torrizo.uselessclient.modules.TabSelector;
import net.torrizo.uselessclient.modules.TranslatorChat;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the chat screen to add emoji picker, pre-send emoji replacement, the
 * chat search view and message translation.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public abstract class ChatScreenMixin {

    /**
     * Shadow of the target's field_2382; the click hook hands it to EmojiPicker.handleClick
     * together with the click values.
     */
    @Shadow protected class_342 field_2382;

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void useless$emoji(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // The double cast is needed because the mixin class is not a subtype of class_408 at
        // compile time; at runtime this is the target instance.
        class_408 self = (class_408) (Object) this;
        // The picker is drawn before the tab selector, so the selector paints over it where they
        // overlap.
        EmojiPicker.render(graphics, self.field_22789, self.field_22790, mouseX, mouseY);
        TabSelector.renderTabSelector(graphics, self.field_22789, self.field_22790, mouseX, mouseY);
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void useless$emojiClick(class_11909 click, boolean doubled, CallbackInfoReturnable<Boolean> cir) {
        class_408 self = (class_408) (Object) this;
        // The short-circuit || gives the picker first claim: if it handles the click,
        // TabSelector.handleSelectorClick is never called.
        if (EmojiPicker.handleClick(click.comp_4798(), click.comp_4799(),
                self.field_22789, self.field_22790, this.field_2382)
                || TabSelector.handleSelectorClick(click.comp_4798(), click.comp_4799(),
                self.field_22789, self.field_22790)) {
            // Setting a return value cancels the rest of the target method, so the screen's own
            // click handling is skipped and the click reports as handled.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void useless$chatSearch(class_11908 keyInput, CallbackInfoReturnable<Boolean> cir) {
        // Ctrl+F opens the chat search view.
        if (keyInput.comp_4795() == GLFW.GLFW_KEY_F && (keyInput.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0) {
            // The modifier test is a bitmask check, so extra modifiers still match: Ctrl+Shift+F
            // also opens the search screen, while F alone does not.
            class_310.method_1551().method_1507(ScreenFactory.chatScreen((class_408) (Object) this));
            // Returning true here keeps the key from also reaching the chat input.
            cir.setReturnValue(true);
        }
    }

    /**
     * argsOnly with HEAD replaces the String parameter before any of the method body runs.
     */
    @ModifyVariable(method = "method_44056", at = @At("HEAD"), argsOnly = true)
    private String useless$emojiCodes(String text) {
        // Whatever applyEmoji returns becomes the argument for the rest of the target method.
        return EmojiPicker.applyEmoji(text);
    }

    /**
     * Translates the clicked chat text when translator chat is enabled and
     * an Alt key is held.
     */
    @Inject(method = "method_75825", at = @At("HEAD"), cancellable = true)
    private void useless$translate(class_2583 style, boolean modified, CallbackInfoReturnable<Boolean> cir) {
        // The Alt state is read straight from GLFW for the current window, because the hooked
        // method's parameters carry only the style and a flag.
        long window = class_310.method_1551().method_22683().method_4490();
        boolean keyHeld = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
        // All three checks must pass; a method_10970 result of any other type, or null (instanceof
        // is false on null), leaves the normal click handling in place.
        if (keyHeld && TranslatorChat.isEnabled() && style.method_10970()
                instanceof class_2558.class_10606 hover) {
            TranslatorChat.translate(hover.comp_3503());
            // Cancelling stops the style's own click action from also running.
            cir.setReturnValue(true);
        }
    }
}
