/*
 * Sends chat text for translation through NetworkSync and prints the result into chat. translate
 * posts a request with a counter-based id and shows a progress message. showTranslation is the
 * receiving side; it moves to the client thread via execute before writing either the error or the
 * translation.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class TranslatorChat {
    private static int requestCounter;

    private TranslatorChat() {}

    public static boolean isEnabled() {
        ChatOptions chat = ModuleManager.getModule(ChatOptions.class);
        return chat != null && chat.isActive() && chat.translate.getValue();
    }

    public static void translate(String text) {
        class_310 client = class_310.method_1551();
        // When network sync is off, a red notice is shown and nothing is sent.
        if (!NetworkSync.isEnabled()) {
            sendChat(class_2561.method_43470("Translator needs the Useless Network (Client Settings).")
                    .method_27692(class_124.field_1061));
            return;
        }
        ChatOptions chat = ModuleManager.getModule(ChatOptions.class);
        String targetLang = chat == null ? "English" : chat.translateLang.getValue();
        // Ids run t1, t2 and onward, text is cut to 400 characters, and the target language falls
        // back to English without ChatOptions.
        NetworkSync.send("t" + ++requestCounter, text.length() > 400 ? text.substring(0, 400) : text, targetLang);
        client.field_1705.method_1758(class_2561.method_43470("Translating ..."), false);
    }

    public static void showTranslation(String translation, String error) {
        class_310.method_1551().execute(() -> {
            // A non-null error wins even if a translation is also passed.
            if (error != null) sendChat(class_2561.method_43470("[Translate] " + error).method_27692(class_124.field_1061));
            else sendChat(class_2561.method_43470("[Translate] ").method_27692(class_124.field_1075)
                    .method_10852(class_2561.method_43470(translation).method_27695(class_124.field_1080, class_124.field_1056)));
        });
    }

    private static void sendChat(class_2561 text) {
        class_310.method_1551().field_1705.method_1743().method_1812(text);
    }
}
