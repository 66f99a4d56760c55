/*
 * Sends up to six chat macros: each tick, every macro whose bound key registered a click sends its
 * text, as a command without the slash when it starts with one and as a chat message otherwise.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class AutoTextModule extends Module {

    private final MouseBindSetting[] macroKeys = new MouseBindSetting[6];
    private final TextSetting[] macroTexts = new TextSetting[6];

    private static final String[] DEFAULT_TEXTS = {
        "gg", "/l", "/p warp", "", "", ""
    };

    public AutoTextModule() {
        super("autotext", "Auto Text", "Keybind macros for commands and text",
                () -> class_1802.field_8674, Category.UTILITY, Category.SERVER);
        for (int i = 0; i < 6; i++) {
            macroKeys[i] = addIntSetting("key" + i, "Macro " + (i + 1) + " Key", -1);
            macroTexts[i] = addKeySetting("text" + i, "Macro " + (i + 1) + " Text", DEFAULT_TEXTS[i], 256);
        }
    }

    @Override
    public void onTick() {
        // Macros are skipped until both the player and the network handler exist.
        if (client.field_1724 == null || client.method_1562() == null) return;
        for (int i = 0; i < 6; i++) {
            if (macroKeys[i].consumeClick()) {
                String text = macroTexts[i].getValue();
                // Empty or whitespace-only texts, such as the three unset defaults, send nothing.
                if (text.isBlank()) continue;
                // A leading slash sends the rest as a command.
                if (text.startsWith("/")) client.method_1562().method_45730(text.substring(1));
                else client.method_1562().method_45729(text);
            }
        }
    }
}
