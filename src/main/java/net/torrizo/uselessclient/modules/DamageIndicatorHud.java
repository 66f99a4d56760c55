/*
 * On each tick, stores any class_1309 found in client.field_1692 along with a timestamp, then
 * shows its name and two rounded-up values while isVisible allows. onTick writes the state that
 * isVisible and render read. target is never cleared, so it only drops out of view as its time
 * runs out.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_332;

public class DamageIndicatorHud extends HudModule {
    /** The last living entity under the crosshair and when it was last seen there. */
    private class_1309 target;
    private long targetMillis;

    public DamageIndicatorHud() {
        super("damage_indicator", "Damage Indicator", "Display the health of the player or mob you are fighting", () -> class_1802.field_8371, 0.44, 0.62, Category.PVP);
    }

    @Override
    public void onTick() {
        // A tick with no match keeps the old target and time, which is what starts the 3 second
        // countdown.
        if (client.field_1692 instanceof class_1309 living) {
            target = living;
            targetMillis = System.currentTimeMillis();
        }
    }

    /** The target stays shown for 3 seconds after the crosshair leaves it. */
    @Override
    public boolean isVisible() {
        return target != null && System.currentTimeMillis() - targetMillis < 3000;
    }

    @Override
    public void render(class_332 g, boolean preview) {
        // target stays null until the first match, so until then even the live HUD shows the
        // sample text.
        if (preview || target == null) {
            drawBoxedText(g, "Zombie §c❤ 12/20");
            return;
        }
        // Math.ceil keeps a small remainder from showing as 0: 0.5 shows as 1 and 19.2 shows as
        // 20.
        drawBoxedText(g, target.method_5477().getString() + " §c❤ " + (int) Math.ceil(target.method_6032())
                + "/" + (int) Math.ceil(target.method_6063()));
    }
}
