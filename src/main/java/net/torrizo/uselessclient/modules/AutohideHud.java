/*
 * Tracks when the player last showed activity so that HUD code can ask whether parts of it may be
 * hidden. onTick runs while field_1724 is present and stamps lastActivity whenever the selected
 * slot or the health value differs from the previous tick, field_6235 is positive, or either of
 * two key bindings is held. isHudIdle compares the time since that stamp with idleDelay.
 * isHealthFull checks two player values against their limits.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

/**
 * Hides Hotbar, Health/Food/Armor and Experience after a configurable idle time
 * without slot changes, health changes, damage or attack/use key presses.
 */
public class AutohideHud extends Module {
    public final BooleanSetting hideHotbar = addBooleanSetting("hotbar", "Hide Hotbar when idle", true);
    public final BooleanSetting hideStats = addBooleanSetting("stats", "Hide Health/Food/Armor when full", true);
    public final BooleanSetting hideXp = addBooleanSetting("xp", "Hide Experience Bar when idle", true);
    public final SliderSetting idleDelay = addDoubleSettingWithTooltip("delay", "Idle Delay", 3.0, 1.0, 15.0, 1.0, "s");

    private long lastActivity;
    /**
     * Starting at -1 makes a non-negative slot on the first tick count as a change.
     */
    private int lastSlot = -1;
    private float lastHealth;

    public AutohideHud() {
        super("autohide_hud", "Autohide HUD", "Automatically hide parts of the HUD", () -> class_1802.field_8871, Category.VISUAL);
    }

    @Override
    public void onTick() {
        if (client.field_1724 == null) return;
        int slot = client.field_1724.method_31548().method_67532();
        float health = client.field_1724.method_6032();
        if (slot != lastSlot || health != lastHealth || client.field_1724.field_6235 > 0
                || client.field_1690.field_1886.method_1434() || client.field_1690.field_1904.method_1434()) {
            lastActivity = System.currentTimeMillis();
        }
        // The previous values are updated only after the comparison, so every tick is compared
        // with the one before it.
        lastSlot = slot;
        lastHealth = health;
    }

    public boolean isHudIdle() {
        // idleDelay is in seconds: at 3 the HUD counts as idle once more than 3000 ms have passed
        // without activity.
        return isActive() && System.currentTimeMillis() - lastActivity > idleDelay.getValue() * 1000.0;
    }

    public boolean isHealthFull() {
        // Needs method_6032 at least method_6063 and method_7586 at least 20; without a player the
        // result is false.
        return client.field_1724 != null && client.field_1724.method_6032() >= client.field_1724.method_6063()
                && client.field_1724.method_7344().method_7586() >= 20;
    }
}
