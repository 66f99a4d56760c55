/*
 * Each frame, labels other players within 32 units whose shield break time from
 * CombatTracker.shieldBreakRemaining is still positive. Each label sits above the player's
 * interpolated position and shows either the remaining seconds or the word disabled.
 */
package net.torrizo.uselessclient.modules;

import java.util.OptionalDouble;

import net.minecraft.class_12180;
import net.minecraft.class_12187;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3532;

public class EnemyShieldStatus extends Module implements WorldRenderDispatcher.WorldRenderable {

    private final ColorSetting color = addColorSetting("color", "Color", 0xFFff5555);
    private final BooleanSetting showTime = addBooleanSetting("time", "Show Remaining Time", true);

    public EnemyShieldStatus() {
        super("enemyshield", "Enemy Shield Status", "Shows when another player's shield is disabled by an axe", () -> class_1802.field_8255, Category.PVP);
        locked = true;
        hidden = true;
    }

    @Override
    public void render(float partialTicks) {
        for (class_1657 other : client.field_1687.method_18456()) {
            // Skips the local player and anyone farther than 32 by method_5739.
            if (other == client.field_1724 || other.method_5739(client.field_1724) > 32) continue;

            long remaining = CombatTracker.shieldBreakRemaining(other.method_5667());
            // Zero or negative means nothing is pending, so that player gets no label.
            if (remaining <= 0) continue;

            // Blends the previous and current coordinates by partialTicks so the label moves
            // smoothly between ticks. It is then lifted 0.6 above method_17682 on Y.
            class_243 pos = new class_243(
                    class_3532.method_16436(partialTicks, other.field_6014, other.method_23317()),
                    class_3532.method_16436(partialTicks, other.field_6036, other.method_23318()) + other.method_17682() + 0.6,
                    class_3532.method_16436(partialTicks, other.field_5969, other.method_23321())
            );

            // remaining is divided by 1000 and shown with one decimal, so 3200 becomes 3.2s.
            String text = "\u26e8 " + (showTime.getValue()
                    ? String.format("%.1fs", remaining / 1000.0)
                    : "disabled");

            class_12180.method_75551(text, pos,
                    new class_12187.class_12188(color.getColor(), 0.3f, OptionalDouble.empty()));
        }
    }
}
