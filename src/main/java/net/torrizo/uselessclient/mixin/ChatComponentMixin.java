/*
 * Extends the chat component class_338 with message stacking, mention highlighting, click-to-copy,
 * timestamps, tab filtering, hidden tags, a larger history, and background and height tweaks.
 * Incoming text goes through useless$modify at the start of method_44811, which may remove the
 * previous identical message and its wrapped lines before the new one is added. To remove those
 * lines without a full rebuild, the hooks around method_1815 record which entries of field_2064
 * the last message produced, and the TAIL hook of method_44811 restores the saved scroll position.
 * A full rebuild through method_44813 discards all of that tracking.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_3417;
import net.minecraft.class_7591;
import net.torrizo.uselessclient.modules.ChatOptions;
import net.torrizo.uselessclient.modules.ChatPeek;
import net.torrizo.uselessclient.modules.ChatTabsModule;
import net.torrizo.uselessclient.modules.CustomChat;
import net.torrizo.uselessclient.modules.DesktopNotifier;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.Refreshable;
import net.torrizo.uselessclient.modules.UsernameMasker;
import net.torrizo.uselessclient.modules.WorldPublisher;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public abstract class ChatComponentMixin implements Refreshable {

    /**
     * Full message entries; these hooks treat index 0 as the most recently added message.
     */
    @Shadow
    @Final
    private List<class_303> field_2061;

    /**
     * Wrapped visual lines; new lines are inserted at the front, ahead of the previous head.
     */
    @Shadow
    @Final
    private List<class_303.class_7590> field_2064;

    /**
     * Scroll offset into field_2064, saved and restored around stacked-line removal.
     */
    @Shadow
    private int field_2066;

    @Shadow
    private boolean field_2067;

    @Shadow
    protected abstract void method_44813();

    @Shadow
    public abstract void method_1802(int scroll);

    // Visual lines produced by the most recently added message
    @Unique
    private final ArrayList<class_303.class_7590> useless$lines = new ArrayList<>();

    /**
     * Message that useless$lines belongs to; null when the recorded lines cannot be relied on.
     */
    @Unique
    private @Nullable class_303 useless$linesOf;

    /**
     * Head of field_2064 before method_1815 ran, used to find where the new lines end.
     */
    @Unique
    private class_303.@Nullable class_7590 useless$headBefore;

    /**
     * Line that sat at the scroll offset before a removal, restored by useless$remember.
     */
    @Unique
    private class_303.@Nullable class_7590 useless$anchor;

    /**
     * Plain text of the last message seen, compared with the next one to detect repeats.
     */
    @Unique
    private String useless$lastRaw = "";

    /**
     * Repeat count shown in the " (xN)" suffix; resets to 1 for a new message.
     */
    @Unique
    private int useless$count = 1;

    /**
     * Entry at index 0 of field_2061 after the last add, the one removed on a repeat.
     */
    @Unique
    private class_303 useless$lastMsg;

    private static final String ADD = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/GuiMessageTag;)V";

    /**
     * Both methods cap their lists at 100; with unlimited on, the cap becomes 16384.
     */
    @ModifyConstant(method = {"method_1815", "method_58744"}, constant = @Constant(intValue = 100))
    private int useless$scrollback(int fallback) {
        ChatOptions module = ModuleManager.getModule(ChatOptions.class);
        return module != null && module.isActive() && module.unlimited.get() ? 16384 : fallback;
    }

    @Inject(method = "method_1815", at = @At("HEAD"))
    private void useless$linesBefore(class_303 entry, CallbackInfo ci) {
        useless$lines.clear();
        useless$linesOf = null;
        useless$headBefore = this.field_2064.isEmpty() ? null : this.field_2064.get(0);
    }

    /**
     * Reaching the old head within 64 lines means every line before it came from this entry; if
     * the list was empty before, all lines count. Otherwise, for example when the old head was
     * trimmed away or lies deeper than 64, the record is dropped and removal falls back to a
     * rebuild.
     */
    @Inject(method = "method_1815", at = @At("TAIL"))
    private void useless$linesAfter(class_303 entry, CallbackInfo ci) {
        // Collect the new lines inserted in front of the previous head line
        for (int i = 0; i < this.field_2064.size() && i < 64; i++) {
            class_303.class_7590 line = this.field_2064.get(i);

            if (line == useless$headBefore) {
                useless$linesOf = entry;
                return;
            }

            useless$lines.add(line);
        }

        if (useless$headBefore == null && useless$lines.size() == this.field_2064.size()) {
            useless$linesOf = entry;
        } else {
            useless$lines.clear();
        }
    }

    /**
     * A rebuild replaces the line objects, so the recorded lines and any saved anchor no longer
     * match the list.
     */
    @Inject(method = "method_44813", at = @At("HEAD"))
    private void useless$linesInvalid(CallbackInfo ci) {
        useless$lines.clear();
        useless$linesOf = null;
        useless$anchor = null;
    }

    // Removes the visual lines of the given message, falling back to a full rebuild if they are unknown
    @Unique
    private void useless$dropLastLines(class_303 entry) {
        // The fast path applies only when the recorded lines belong to this very entry; any other
        // case rebuilds everything.
        if (useless$linesOf == entry && !useless$lines.isEmpty()) {
            // An offset of 0 or out of range saves no anchor, which leads to the reset to 0 below.
            useless$anchor = this.field_2066 > 0 && this.field_2066 < this.field_2064.size()
                    ? this.field_2064.get(this.field_2066)
                    : null;

            // Identity set, so only these exact line objects are removed, even if other lines
            // compare equal.
            Set<class_303.class_7590> ours = Collections.newSetFromMap(new IdentityHashMap<>());
            ours.addAll(useless$lines);

            // Stops as soon as every recorded line has been found.
            for (Iterator<class_303.class_7590> it = this.field_2064.iterator(); it.hasNext() && !ours.isEmpty();) {
                if (ours.remove(it.next())) {
                    it.remove();
                }
            }

            useless$lines.clear();
            useless$linesOf = null;

            if (useless$anchor == null) {
                this.field_2066 = 0;
            }
        } else {
            // This rebuild also clears useless$anchor through the method_44813 HEAD hook, so no
            // scroll position is restored afterwards.
            method_44813();
        }
    }

    /**
     * Case-insensitive search for the player name or any comma-separated custom trigger, ignoring
     * a leading "<sender>" prefix. For "<Steve> hi steve" with name "Steve", skip is 7 and "steve"
     * is found at 11, so it counts; "<Steve> hi" alone does not.
     */
    @Unique
    private static boolean mentions(String message, String name, ChatOptions module) {
        String text = message.toLowerCase(Locale.ROOT);
        // Skip the "<sender>" prefix so the sender's own name does not count
        int skip = message.startsWith("<") && message.indexOf('>') > 0 ? message.indexOf('>') + 1 : 0;

        if (text.indexOf(name.toLowerCase(Locale.ROOT), skip) >= 0) {
            return true;
        }

        // Blank entries, as in "a,,b", are skipped; the others are trimmed before matching.
        for (String part : module.customTrigger.getValue().split(",")) {
            if (!part.isBlank() && text.indexOf(part.trim().toLowerCase(Locale.ROOT), skip) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Cancelling here keeps the message out of the visible lines only when a ChatTabsModule exists
     * and rejects its text.
     */
    @Inject(method = "method_1815", at = @At("HEAD"), cancellable = true)
    private void useless$tabFilter(class_303 entry, CallbackInfo ci) {
        ChatTabsModule tabs = ModuleManager.getModule(ChatTabsModule.class);

        if (tabs != null && !tabs.passesFilters(entry.comp_893().getString())) {
            ci.cancel();
        }
    }

    /**
     * Records every message entering the full history, including ones the tab filter hides from
     * display.
     */
    @Inject(method = "method_58744", at = @At("HEAD"))
    private void useless$tabUnread(class_303 message, CallbackInfo ci) {
        ChatTabsModule tabs = ModuleManager.getModule(ChatTabsModule.class);

        if (tabs != null) {
            tabs.recordMessage(message.comp_893().getString());
        }
    }

    /**
     * Rewrites the incoming component before method_44811 stores it. Masking comes first, then
     * repeat detection on the masked text, then the wrappers; the timestamp is added last and
     * after useless$lastRaw is saved, so it never stops repeats from matching.
     */
    @ModifyVariable(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V", at = @At("HEAD"), argsOnly = true)
    private class_2561 useless$modify(class_2561 component) {
        component = UsernameMasker.maskChat(component);
        class_310 client = class_310.method_1551();
        ChatOptions module = ModuleManager.getModule(ChatOptions.class);
        CustomChat chat = ModuleManager.getModule(CustomChat.class);
        String message = component.getString();

        WorldPublisher.capturePublicAddress(message);

        // Requires a non-empty name before "> ": "<Steve> hello" becomes "Steve: " followed by
        // "hello", rebuilt from plain strings.
        if (chat != null && chat.isActive() && chat.noBrackets.get() && message.startsWith("<") && message.indexOf("> ") > 1) {
            int end = message.indexOf("> ");
            component = class_2561.method_43470(message.substring(1, end) + ": ").method_10852(class_2561.method_43470(message.substring(end + 2)));
        }

        if (module != null && module.isActive()) {
            if (module.stack.get()) {
                // Parsed as !consecutive || (non-empty && head is useless$lastMsg); with
                // consecutive on, stacking only happens when no other message arrived in between.
                boolean anchored = !module.consecutive.get() || !this.field_2061.isEmpty()
                        && this.field_2061.get(0) == useless$lastMsg;

                // The remove call must succeed, so an entry already trimmed from the history
                // starts a new count instead.
                if (message.equals(useless$lastRaw) && useless$lastMsg != null && anchored && this.field_2061.remove(useless$lastMsg)) {
                    useless$count++;
                    // Removes the old message's lines as well; a third repeat gets " (x3)".
                    useless$dropLastLines(useless$lastMsg);
                    component = component.method_27661()
                            .method_10852(class_2561.method_43470(" (x" + useless$count + ")").method_27692(class_124.field_1080));
                } else {
                    useless$count = 1;
                }
            }

            String name = client.method_1548().method_1676();
            boolean selfMessage = message.startsWith("<" + name + ">") || message.startsWith(name + ":");

            if (module.highlightMentions.get() && (!selfMessage || module.mentionOwn.get()) && mentions(message, name, module)) {
                // The mask drops the alpha byte, leaving the RGB color for the style.
                class_2583 style = class_2583.field_24360.method_36139(module.mentionColor.getColor() & 0xFFFFFF)
                        .method_10982(module.mentionBold.get());
                // The styled copy goes under an empty parent, leaving the original component
                // unchanged.
                component = class_2561.method_43473().method_10852(component.method_27661().method_27696(style));

                if (module.mentionSound.get() && client.field_1724 != null) {
                    client.field_1724.method_5783(class_3417.field_14627, module.mentionVolume.get(), 1.4F);
                }

                if (module.mentionDesktop.get()) {
                    // Texts longer than 180 characters are cut to 180 plus "...".
                    DesktopNotifier.notify("Minecraft - you were mentioned", message.length() > 180
                            ? message.substring(0, 180) + "..."
                            : message);
                }
            }

            if (module.copyOnClick.get()) {
                class_2583 copy = class_2583.field_24360.method_10958(new class_2558.class_10606(message))
                        .method_10949(new class_2568.class_10613(class_2561.method_43470("Click to copy")));
                // Children inherit the empty parent's style; the click copies the masked plain
                // text, without the repeat suffix or timestamp.
                component = class_2561.method_43473().method_27696(copy).method_10852(component);
            }
        }

        // Updated for every message, even with ChatOptions off, so repeat detection always
        // compares with the latest message.
        useless$lastRaw = message;

        if (chat != null && chat.isActive() && chat.timestamps.get()) {
            // "hh:mm a" gives a 12-hour clock such as "03:07 PM"; the English locale fixes the
            // AM/PM text.
            String time = LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern(
                    chat.timeFormat.is("24h") ? "HH:mm" : "hh:mm a", Locale.ENGLISH));
            component = class_2561.method_43470("[" + time + "] ").method_27692(class_124.field_1063).method_10852(component);
        }

        return component;
    }

    @ModifyVariable(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V", at = @At("HEAD"), argsOnly = true)
    private @Nullable class_7591 useless$tag(@Nullable class_7591 tag) {
        ChatOptions module = ModuleManager.getModule(ChatOptions.class);
        // Returning null drops the tag for indicators ChatOptions hides.
        return tag != null && module != null && module.isActive() && module.isHiddenIndicator(tag.comp_899()) ? null : tag;
    }

    /**
     * Runs after the message was added, so index 0 of field_2061 is the new entry.
     */
    @Inject(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V", at = @At("TAIL"))
    private void useless$remember(CallbackInfo ci) {
        this.useless$lastMsg = this.field_2061.isEmpty() ? null : this.field_2061.get(0);

        // Restore the scroll position that was saved before stacked lines were removed
        if (useless$anchor != null) {
            class_303.class_7590 anchor = useless$anchor;
            useless$anchor = null;
            int index = -1;

            for (int i = 0; i < this.field_2064.size(); i++) {
                if (this.field_2064.get(i) == anchor) {
                    index = i;
                    break;
                }
            }

            // Index 0 or not found resets the offset; otherwise the saved line's new index becomes
            // the offset, followed by method_1802(0).
            if (index > 0) {
                this.field_2066 = index;
                method_1802(0);
                this.field_2067 = true;
            } else {
                this.field_2066 = 0;
                this.field_2067 = false;
            }
        }
    }

    @ModifyExpressionValue(
            method = "method_1805(Lnet/minecraft/class_338$class_12233;IIZ)V",
            at = @At(value = "INVOKE", target = "Ljava/lang/Double;floatValue()F", ordinal = 1))
    private float useless$bgOpacity(float original) {
        CustomChat chat = ModuleManager.getModule(CustomChat.class);
        // The opacity setting is a percentage: 40 becomes 0.4, and noBackground forces 0.
        return chat != null && chat.isActive() ? (chat.noBackground.get() ? 0.0F : chat.backgroundOpacity.get() / 100.0F) : original;
    }

    @Inject(method = "method_1810()I", at = @At("HEAD"), cancellable = true)
    private void useless$peekHeight(CallbackInfoReturnable<Integer> cir) {
        ChatPeek peek = ModuleManager.getModule(ChatPeek.class);

        if (peek != null && peek.isPeeking()) {
            // While peeking, the height comes from method_1818 applied to the client option value
            // instead of the method's own result.
            cir.setReturnValue(class_338.method_1818(class_310.method_1551().field_1690.method_41803().method_41753()));
        }
    }

    /**
     * Plain texts of field_2061 in list order, for the Refreshable interface.
     */
    @Override
    public List<String> useless$allTexts() {
        List<String> lines = new ArrayList<>();

        for (class_303 entry : this.field_2061) {
            lines.add(entry.comp_893().getString());
        }

        return lines;
    }

    @Override
    public void useless$refresh() {
        // Full rebuild; it also clears the line tracking through useless$linesInvalid.
        method_44813();
    }
}
