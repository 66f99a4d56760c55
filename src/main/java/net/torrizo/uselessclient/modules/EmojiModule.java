/*
 * Hidden module, enabled by default, that only holds two switches, one for a chat emoji button and
 * one for replacing :codes: when sending; it has no tick logic.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class EmojiModule extends Module {
    public final BooleanSetting emojiPicker = addBooleanSetting("picker", "Emoji Button in Chat", true);
    public final BooleanSetting replaceCodes = addBooleanSetting("codes", "Replace :codes: when sending", true);

    @Override
    public boolean isDefaultEnabled() { return true; }

    public EmojiModule() {
        super("emoji", "Emoji", "Emoji picker in chat, :heart: style shortcodes", () -> class_1802.field_17525, Category.UTILITY);
        hidden = true;
    }
}
