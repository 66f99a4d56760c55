/*
 * Sends prefixed messages to the in-game chat from any thread and presents the Microsoft sign-in
 * URL and code. The public methods info, warn and loginPrompt build text components and hand them
 * to chat, kopieren and toast. Each of those fetches the client instance and defers its work with
 * mc.execute. When the instance is null, chat falls back to the log and the other two do nothing.
 * strip turns a component back into plain text for log lines and toasts.
 */
package net.torrizo.sessionkeeper;

import java.net.URI;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;
import net.minecraft.class_5250;

/**
 * Kleine Helfer um Nachrichten ins Spiel auszugeben.
 *
 * <p>Bei der Anmeldung muss der einmalige Code auf einer Webseite eingegeben werden.
 * Also wird er lesbar, klickbar und in der Zwischenablage angeboten.</p>
 */
@Environment(EnvType.CLIENT)
public final class Chat {

    /**
     * The § pairs are formatting codes. strip removes each pair, which turns this prefix into
     * "[Session] ", and then removes that text too.
     */
    private static final String PREFIX = "§7[§bSession§7]§r ";

    private Chat() {
    }

    public static void info(String nachricht) {
        senden(class_2561.method_43470(PREFIX + nachricht), false);
    }

    public static void warn(String nachricht) {
        // Warnings always request a toast as well, and they are logged without formatting codes,
        // so they stay visible even when chat is not.
        senden(class_2561.method_43470(PREFIX + "§e" + nachricht), true);
        SessionKeeperClient.LOG.warn(strip(nachricht));
    }

    /**
     * Zeigt die Anmeldedaten: anklickbarer Link, anklickbarer Code, Zwischenablage,
     * Toast.
     */
    public static void loginPrompt(String verificationUri, String userCode) {
        // A malformed verificationUri makes URI.create throw IllegalArgumentException, which
        // aborts the prompt before any line is shown.
        class_5250 link = class_2561.method_43470(verificationUri)
                .method_27694(stil -> stil.method_10977(class_124.field_1075)
                        .method_30938(true)
                        .method_10958(new class_2558.class_10608(URI.create(verificationUri))));

        // The click action carries userCode itself, matching the "(click to copy)" hint appended
        // after it.
        class_5250 code = class_2561.method_43470(userCode)
                .method_27694(stil -> stil.method_10977(class_124.field_1054)
                        .method_10982(true)
                        .method_30938(true)
                        .method_10958(new class_2558.class_10606(userCode)));

        chat(class_2561.method_43470(PREFIX + "§fOne-time sign-in with Microsoft:"));
        chat(class_2561.method_43470(PREFIX + "§71. Open this page: ").method_10852(link));
        chat(class_2561.method_43470(PREFIX + "§72. Enter this code: ").method_10852(code)
                .method_10852(class_2561.method_43470(" §8(click to copy)")));
        chat(class_2561.method_43470(PREFIX + "§8The code is valid for 15 minutes. It has already been copied to your clipboard."));

        // The code also goes to the clipboard and a toast, so it can be reached even if the chat
        // lines are not seen.
        kopieren(userCode);
        toast(class_2561.method_43470("Session Keeper: sign in"),
                class_2561.method_43470(userCode + " at " + verificationUri));

        // Logging the URI and code keeps them available when no client instance exists, since chat
        // then only logs.
        SessionKeeperClient.LOG.info("Sign-in: {} - code {}", verificationUri, userCode);
    }

    private static void senden(class_2561 komponente, boolean auchAlsToast) {
        chat(komponente);
        class_310 mc = class_310.method_1551();
        // A toast is also used when chat may not be shown, meaning the instance or its field_1687
        // is null. With no instance, toast returns at once, so only chat's log fallback remains.
        if (auchAlsToast || mc == null || mc.field_1687 == null) {
            toast(class_2561.method_43470("Session Keeper"), class_2561.method_43470(strip(komponente.getString())));
        }
    }

    private static void chat(class_2561 komponente) {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            SessionKeeperClient.LOG.info(strip(komponente.getString()));
            return;
        }

        // Auf den Client-Thread wechseln, sonst knallt es bei Chat/Screen-Änderungen.
        mc.execute(() -> {
            // This is checked when the queued task runs, not when it is queued, so a null
            // field_1705 at that point still ends in the log.
            if (mc.field_1705 != null) {
                mc.field_1705.method_1743().method_1812(komponente);
            } else {
                SessionKeeperClient.LOG.info(strip(komponente.getString()));
            }
        });
    }

    private static void kopieren(String text) {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return;
        }
        mc.execute(() -> {
            try {
                mc.field_1774.method_1455(text);
            } catch (RuntimeException e) {
                SessionKeeperClient.LOG.debug("Could not write to clipboard: {}", e.toString());
            }
        });
    }

    private static void toast(class_2561 titel, class_2561 text) {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return;
        }
        mc.execute(() -> class_370.method_27024(mc.method_1566(), class_370.class_9037.field_47588, titel, text));
    }

    private static String strip(String s) {
        // "§." matches § plus any one character. For example, "§7[§bSession§7]§r §eHi" becomes
        // "[Session] Hi" after the first step and "Hi" after the second.
        return s.replaceAll("§.", "").replace("[Session] ", "");
    }
}
