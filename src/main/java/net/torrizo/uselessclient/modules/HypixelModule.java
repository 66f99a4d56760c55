/*
 * Automates chat actions while the server label contains "hypixel": a periodic "tip all" sent from
 * onTick, a delayed GG sent when game-end phrases arrive, and hiding lobby join lines.
 * handleChatMessage runs per incoming message and its result tells the caller whether to hide it.
 */
package net.torrizo.uselessclient.modules;

import java.util.Locale;

import net.minecraft.class_1802;
import net.minecraft.class_642;

public class HypixelModule extends Module {

    public final BooleanSetting autoGg = addBooleanSetting("auto_gg", "Auto GG", true);
    public final TextSetting ggText = (TextSetting) addKeySetting("gg_text", "GG String", "gg", 64)
            .visibleWhen(autoGg::getValue);
    public final SliderSetting ggDelay = (SliderSetting) addDoubleSettingWithTooltip(
            "gg_delay", "Delay", 1.0, 0.0, 5.0, 0.5, "s").visibleWhen(autoGg::getValue);

    public final BooleanSetting autoTip = addBooleanSetting("auto_tip", "Auto Tip", false);
    public final SliderSetting tipInterval = (SliderSetting) addDoubleSettingWithTooltip(
            "tip_interval", "Interval", 15.0, 5.0, 60.0, 5.0, " min").visibleWhen(autoTip::getValue);
    /**
     * Starts at zero, so the first eligible tick tips at once.
     */
    private long lastTipTime;

    public final BooleanSetting hideLobbyJoin = addBooleanSetting("hide_join", "Hide Lobby Join Messages", true);

    private long lastGgTime;

    public HypixelModule() {
        super("hypixel", "Hypixel", "Useful mods for Hypixel", () -> class_1802.field_8494, Category.SERVER);
    }

    @Override
    public void onTick() {
        if (!autoTip.getValue() || !isOnHypixel() || client.method_1562() == null) return;
        // The interval is in minutes: the default 15 means 900000 ms between tips.
        if (System.currentTimeMillis() - lastTipTime > tipInterval.getValue().doubleValue() * 60000) {
            lastTipTime = System.currentTimeMillis();
            client.method_1562().method_45730("tip all");
        }
    }

    public boolean isOnHypixel() {
        class_642 info = client.method_1558();
        // Locale.ROOT keeps the lowercase match independent of the user's locale.
        return info != null && info.field_3761.toLowerCase(Locale.ROOT).contains("hypixel");
    }

    /**
     * Handles an incoming chat message. Returns true if the message should be hidden.
     */
    public boolean handleChatMessage(String message) {
        if (!isActive() || !isOnHypixel()) return false;

        // The 10 second cooldown lets several end-of-game lines from one match send only one GG.
        if (autoGg.getValue()
                && System.currentTimeMillis() - lastGgTime > 10000
                && (message.contains("1st Killer -")
                        || message.contains("Winner:")
                        || message.contains("WINNER!")
                        || message.contains("Reward Summary"))) {
            lastGgTime = System.currentTimeMillis();
            long delayMillis = (long) (ggDelay.getValue().doubleValue() * 1000);
            // The delay runs on its own thread; the send is handed back through client.execute,
            // and method_1562() is rechecked there since it can be gone after the wait.
            new Thread(() -> {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException ignored) {
                }
                client.execute(() -> {
                    if (client.method_1562() != null) {
                        client.method_1562().method_45730("ac " + ggText.getValue());
                    }
                });
            }, "Useless-AutoGG").start();
        }

        // Hiding is decided apart from the GG branch, so one message can trigger GG and still be
        // hidden.
        return hideLobbyJoin.getValue()
                && (message.contains("joined the lobby!") || message.contains("spooky in the lobby"));
    }
}
