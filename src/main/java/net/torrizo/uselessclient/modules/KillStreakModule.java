/*
 * Shows short on-screen kill announcements from CombatTracker KILL events. The listener updates
 * two counters, a multi-kill chain that any gap longer than the window restarts and a streak that
 * resets when the player dies, then picks a message and stamps its time. onTick watches for the
 * death transition, and render draws the latest message with a pop-in and fade for 2200 ms.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_3417;

/**
 * Big DOUBLE KILL / KILLING SPREE announcements on your screen, driven by
 * CombatTracker kill events. A multi-kill is one where each kill lands
 * within the window of the previous one.
 */
public class KillStreakModule extends HudModule {

    /**
     * Indexed by the multi-kill count; slots 0 and 1 are never read because that branch needs at
     * least 2.
     */
    private static final String[] killMessages = {"", "", "DOUBLE KILL", "TRIPLE KILL", "QUADRA KILL", "PENTA KILL"};

    private final ColorSetting announcementColor = addColorSetting("color", "Announcement Color", 0xFFFF4545);
    private final SliderSetting window = addSliderSetting("window", "Multi-Kill Window", 8.0, 3.0, 20.0, 1.0, " s");
    private final BooleanSetting soundEnabled = addBooleanSetting("sound", "Sound", true);
    private final BooleanSetting announceSingleKills = addBooleanSetting("first", "Announce Single Kills", false);

    private int killCount;
    private int streakCount;
    private long lastKillTime;
    private String currentText = "";
    private long textTime;
    private boolean wasDead;

    public KillStreakModule() {
        super("killstreak", "Kill Streak", "Big DOUBLE KILL / KILLING SPREE announcements on your screen",
                () -> class_1802.field_8791, 0.5, 0.28, Category.PVP);
        this.hidden = true;
        this.backgroundSetting.setValue(false);

        CombatTracker.addListener((event, victim) -> {
            if (event != CombatTracker.CombatEvent.KILL || !isActive()) return;
            long now = System.currentTimeMillis();
            // Multi-kills are consecutive kills inside the window; longer gaps
            // restart the chain at a single kill.
            killCount = (now - lastKillTime) < window.getValue() * 1000.0 ? killCount + 1 : 1;
            lastKillTime = now;
            streakCount++;

            String text;
            // Multi-kill text wins, so a fifth kill that is also a double shows DOUBLE KILL, not
            // KILLING SPREE; streak titles need a single kill at exactly 5, 10, 15 or 20.
            if (killCount >= 2) {
                text = killMessages[Math.min(5, killCount)];
            } else {
                text = switch (streakCount) {
                    case 5 -> "KILLING SPREE";
                    case 10 -> "RAMPAGE";
                    case 15 -> "UNSTOPPABLE";
                    case 20 -> "GODLIKE";
                    default -> announceSingleKills.getValue() ? "KILL" : "";
                };
            }
            if (!text.isEmpty()) {
                currentText = text;
                textTime = now;
                if (soundEnabled.getValue() && client.field_1724 != null) {
                    // Pitch rises with the chain: 0.95 for a single kill, 1.1 for a double, capped
                    // at 1.55 from five kills.
                    client.field_1724.method_5783(class_3417.field_14709, 0.6f, 0.8f + Math.min(5, killCount) * 0.15f);
                }
            }
        });
    }

    @Override
    public void onTick() {
        boolean dead = client.field_1724 != null && client.field_1724.method_29504();
        // Counters reset once on the tick method_29504 turns true, not on every tick it stays
        // true.
        if (dead && !wasDead) {
            streakCount = 0;
            killCount = 0;
        }
        wasDead = dead;
    }

    @Override
    public void render(class_332 context, boolean editPreview) {
        long age = System.currentTimeMillis() - textTime;
        String text = editPreview ? "DOUBLE KILL" : currentText;
        // Size is set before the early return so the HUD box keeps its layout while nothing shows.
        this.width = Math.max(60, client.field_1772.method_1727(text) * 2 + 8);
        this.height = 24;
        if (!editPreview && (text.isEmpty() || age > 2200)) return;

        // Pop in, then fade out over the last 400 ms.
        float scale = 2.0f * (0.7f + 0.3f * (editPreview ? 1.0f : Math.min(1.0f, age / 120.0f)))
                + (editPreview ? 0.0f : Math.max(0.0f, 0.4f * (1.0f - age / 250.0f)));
        // scale grows from 1.4 to 2.0 over 120 ms plus an extra 0.4 that decays to zero at 250 ms,
        // giving 1.8 at 0 ms and about 2.21 at 120 ms; alpha stays full until 1800 ms, then falls
        // linearly, with the byte floored at 8.
        float alpha = editPreview ? 1.0f : Math.min(1.0f, (2200 - age) / 400.0f);
        int a = Math.max(8, Math.round(alpha * 255));

        context.method_51448().pushMatrix();
        context.method_51448().translate(this.width / 2.0f, this.height / 2.0f);
        context.method_51448().scale(scale, scale);
        int tw = client.field_1772.method_1727(text);
        // The computed alpha replaces the colour's own alpha byte; text centred on the translated
        // origin scales about the box centre.
        context.method_51433(client.field_1772, text, -tw / 2, -4, (a << 24) | (announcementColor.getColor() & 0x00FFFFFF), true);
        context.method_51448().popMatrix();
    }
}
