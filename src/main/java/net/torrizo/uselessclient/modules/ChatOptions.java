/*
 * Holds the chat settings as public fields and is enabled by default but hidden from the module
 * list. Its only per-tick work toggles a chat option between two values when toggleChat reports a
 * click. isHiddenIndicator lets other code test a color against the three hide switches.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1659;
import net.minecraft.class_1802;
import net.minecraft.class_7172;

/**
 * General chat settings panel, enabled by default.
 */
public class ChatOptions extends Module {
    // Mention highlight
    public final BooleanSetting highlightMentions = addBooleanSetting("mention_highlight", "Highlight Mentions", true);
    /**
     * The bold, color, own-message and trigger settings are offered only while highlightMentions
     * is on.
     */
    public final BooleanSetting mentionBold = (BooleanSetting) addBooleanSetting("mention_bold", "Bold", true).visibleWhen(highlightMentions::getValue);
    public final ColorSetting mentionColor = (ColorSetting) addColorSetting("mention_color", "Mention Text Color", 0xFF4B92FF).visibleWhen(highlightMentions::getValue);
    public final BooleanSetting mentionOwn = (BooleanSetting) addBooleanSetting("mention_own", "Own Messages", false).visibleWhen(highlightMentions::getValue);
    /**
     * Extra trigger words are entered as one comma-separated string and default to empty.
     */
    public final TextSetting customTrigger = (TextSetting) addKeySetting("trigger", "Custom Trigger Text (comma separated)", "", 120).visibleWhen(highlightMentions::getValue);
    public final BooleanSetting mentionDesktop = addBooleanSetting("mention_desktop", "Desktop Notification on Mention (game in background)", true);
    public final BooleanSetting mentionSound = addBooleanSetting("mention_sound", "Mention Sound", true);
    /**
     * Volume ranges from 0 to 1 in steps of 0.05 and is offered only while mentionSound is on.
     */
    public final SliderSetting mentionVolume = (SliderSetting) addDoubleSetting("mention_volume", "Mention Sound Volume", 0.7, 0.0, 1.0, 0.05).visibleWhen(mentionSound::getValue);

    // Message interaction
    public final BooleanSetting copyOnClick = addBooleanSetting("copy_on_click", "Copy On Click", true);
    public final BooleanSetting translate = addBooleanSetting("translate", "Alt+Click to Translate (Useless Network)", true);
    /**
     * Offers fifteen target languages, defaults to English, and is shown only while translate is
     * on.
     */
    public final ChoiceSetting translateLang = (ChoiceSetting) addModeSetting("translate_lang", "Translate To", "English",
            "English", "German", "Spanish", "French", "Italian", "Portuguese", "Dutch", "Polish",
            "Turkish", "Russian", "Ukrainian", "Japanese", "Chinese", "Korean", "Arabic").visibleWhen(translate::getValue);

    // History and scrollback
    public final BooleanSetting keepHistory = addBooleanSetting("keep_history", "Keep Chat History", true);
    public final BooleanSetting stack = addBooleanSetting("stack", "Stack Repeated Messages", true);
    /**
     * Only offered while stack is on.
     */
    public final BooleanSetting consecutive = (BooleanSetting) addBooleanSetting("consecutive", "Consecutive Messages Only", true).visibleWhen(stack::getValue);
    public final BooleanSetting unlimited = addBooleanSetting("unlimited", "Unlimited Scrollback", true);

    // Indicator toggles
    public final BooleanSetting hideRed = addBooleanSetting("hide_red", "Hide Red Indicators", false);
    public final BooleanSetting hideYellow = addBooleanSetting("hide_yellow", "Hide Yellow Indicators", false);
    public final BooleanSetting hideGrey = addBooleanSetting("hide_grey", "Hide Grey Indicators", true);

    /**
     * Defaults to -1.
     */
    public final MouseBindSetting toggleChat = addIntSetting("toggle_chat", "Toggle Chat", -1);

    public ChatOptions() {
        super("chatoptions", "Chat Options", "General chat options", () -> class_1802.field_40229, Category.UTILITY);
        // hidden is set here so the panel stays out of the normal module list.
        hidden = true;
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    @Override
    public void onTick() {
        // When the current value is field_7536 it switches to field_7538; any other value,
        // field_7538 included, switches to field_7536.
        if (toggleChat.consumeClick()) {
            class_7172<class_1659> option = client.field_1690.method_42539();
            option.method_41748(option.method_41753() == class_1659.field_7536
                    ? class_1659.field_7538 : class_1659.field_7536);
        }
    }

    /** Whether an indicator color is supposed to be suppressed. */
    public boolean isHiddenIndicator(int argb) {
        // The comparison is exact on the whole int, so a color only matches when it is passed
        // without alpha bits: 0xFF5555 matches, but 0xFFFF5555 does not.
        return (hideRed.getValue() && argb == 0xFF5555)
                || (hideYellow.getValue() && argb == 0xEAC864)
                || (hideGrey.getValue() && argb == 0xD0D0D0);
    }
}
