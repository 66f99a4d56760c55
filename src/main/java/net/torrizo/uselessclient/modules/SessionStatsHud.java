/*
 * Counts kills, deaths, crits, kill streak and best combo for the current session and shows them
 * as coloured text lines. Kills and crits arrive through a CombatTracker listener registered in
 * the constructor. Deaths, server changes and combo are checked in onTick. A reset key, or
 * optionally joining another server, zeroes all counters.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class SessionStatsHud extends HudModule {
    private int kills;
    private int deaths;
    private int crits;
    private int bestCombo;
    private int streak;
    private int bestStreak;

    /**
     * Death state from the previous tick, used to count each death once.
     */
    private boolean wasDead;
    /**
     * Starts empty, so the first tick with a player always sees a server change.
     */
    private String lastServer = "";

    private final BooleanSetting showCrits = addBooleanSetting("crits", "Show Crits", true);
    private final BooleanSetting showCombo = addBooleanSetting("combo", "Show Best Combo", true);
    private final BooleanSetting showStreak = addBooleanSetting("streak", "Show Kill Streak", true);
    private final BooleanSetting resetOnServer = addBooleanSetting("reset_server", "New Session per Server", true);
    private final MouseBindSetting resetKey = addIntSetting("reset_key", "Reset Session", -1);

    public SessionStatsHud() {
        super("sessionstats", "Session Stats", "Kills, deaths, K/D, crits and best combo of this session", () -> class_1802.field_8674, 0.005, 0.42, Category.PVP);
        hidden = true;
        // The listener updates fields straight from the callback. A kill also extends the streak
        // and raises bestStreak when the streak passes it.
        CombatTracker.addListener((event, target) -> {
            if (event == CombatTracker.CombatEvent.KILL) {
                kills++;
                streak++;
                bestStreak = Math.max(bestStreak, streak);
            } else if (event == CombatTracker.CombatEvent.CRIT) {
                crits++;
            }
        });
    }

    private void resetSession() {
        // Zeroes only the counters. wasDead and lastServer are kept so the reset doesn't trigger
        // an extra death count or server change.
        bestStreak = streak = bestCombo = crits = deaths = kills = 0;
    }

    @Override
    public void onTick() {
        // Checked before the player check, so the reset key works even with no player.
        if (resetKey.consumeClick()) {
            resetSession();
        }
        if (client.field_1724 == null) {
            return;
        }
        // Singleplayer is keyed as "sp", so switching between worlds there does not count as a
        // server change.
        String server = client.method_1558() == null ? "sp" : client.method_1558().field_3761;
        if (!server.equals(lastServer)) {
            lastServer = server;
            if (resetOnServer.getValue()) {
                resetSession();
            }
        }

        // Count a death only on the transition from alive to dead
        boolean dead = client.field_1724.method_29504();
        if (dead && !wasDead) {
            deaths++;
            streak = 0;
        }
        wasDead = dead;

        // Keeps the highest InputTracker.hitCount seen, so a combo ending does not lower the best
        // value.
        bestCombo = Math.max(bestCombo, InputTracker.hitCount);
    }

    @Override
    public void render(class_332 context, boolean hovered) {
        List<String> lines = new ArrayList<>();
        // With zero deaths the ratio is the kill count, avoiding division by zero. 7 kills and 2
        // deaths give "3.50".
        String kdRatio = deaths == 0 ? String.valueOf(kills) : String.format("%.2f", (double) kills / deaths);
        // The § codes set each segment's text colour.
        lines.add("§fKills §a" + kills + "  §fDeaths §c" + deaths + "  §fK/D §e" + kdRatio);
        if (showCrits.getValue()) {
            lines.add("§fCrits §b" + crits);
        }
        if (showCombo.getValue()) {
            lines.add("§fBest Combo §d" + bestCombo);
        }
        if (showStreak.getValue()) {
            lines.add("§fStreak §6" + streak + " §7(best " + bestStreak + ")");
        }
        drawLines(context, lines);
    }
}
