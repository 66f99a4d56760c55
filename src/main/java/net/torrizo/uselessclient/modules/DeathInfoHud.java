/*
 * Detects the change from alive to dead by comparing method_29504 with the previous tick's value
 * and saves the floored position as text. The HUD appears once a death is recorded and keeps the
 * latest one until the next death. deathCoords is public, so it can be read outside this class.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class DeathInfoHud extends HudModule {
    public final BooleanSetting showOnDeathScreen = addBooleanSetting("death_screen", "Show on Death Screen", true);
    /** "x, y, z" of the last death, empty until the player dies. */
    public String deathCoords = "";
    /**
     * Starts false, so if the first tick with a player is already dead, that death is recorded at
     * once.
     */
    private boolean wasDead;

    public DeathInfoHud() {
        super("death_info", "Death Info", "Remember and display where you last died", () -> class_1802.field_8575, 0.005, 0.50, Category.UTILITY);
    }

    @Override
    public void onTick() {
        var player = client.field_1724;
        // Ticks with no player leave wasDead as it was.
        if (player == null) return;
        boolean dead = player.method_29504();
        // Recorded once, on the tick the player goes from alive to dead.
        if (dead && !wasDead) {
            deathCoords = (int) Math.floor(player.method_23317()) + ", " + (int) Math.floor(player.method_23318())
                    + ", " + (int) Math.floor(player.method_23321());
        }
        // Updated on every tick with a player, so staying dead across ticks does not record again.
        wasDead = dead;
    }

    @Override
    public boolean isVisible() {
        return !deathCoords.isEmpty();
    }

    @Override
    public void render(class_332 g, boolean preview) {
        // The sample shows only in preview before any death; after a death the preview shows the
        // real coordinates.
        drawBoxedText(g, "Last Death: " + (preview && deathCoords.isEmpty() ? "120, 64, -40" : deathCoords));
    }
}
