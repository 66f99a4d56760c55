/*
 * Overrides the window's GUI scale every tick. It picks the HUD value when field_1755 is null and
 * the menu value otherwise, then resizes the open screen so it lays out at the new scale. On
 * disable it restores the scale from the game option and resizes again.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1041;
import net.minecraft.class_1802;

public class UiScalingModule extends Module {
    private final SliderSetting hudScale = addDoubleSetting("hud", "In-Game HUD Scale", 2.0, 1.0, 6.0, 1.0);
    private final SliderSetting menuScale = addDoubleSetting("menus", "Menu Scale", 3.0, 1.0, 6.0, 1.0);

    public UiScalingModule() {
        super("ui_scaling", "UI Scaling", "Can potentially affect other mods, USE WITH CAUTION!",
                () -> class_1802.field_8143, Category.VISUAL);
    }

    @Override
    public void onTick() {
        applyScale();
    }

    @Override
    protected void onDisable() {
        class_1041 window = client.method_22683();
        // Uses the game option's own value, passed through method_4476 as in applyScale, so the
        // normal scale returns.
        window.method_15997(window.method_4476(client.field_1690.method_42474().method_41753(), client.method_1573()));
        if (client.field_1755 != null)
            client.field_1755.method_25410(window.method_4486(), window.method_4502());
    }

    public void applyScale() {
        class_1041 window = client.method_22683();
        int target = client.field_1755 == null ? hudScale.getIntValue() : menuScale.getIntValue();
        // The target goes through method_4476 with method_1573 before the comparison. Returning
        // early when it equals the current method_4495 stops an unchanged scale from re-running
        // method_25410 every tick.
        int newScale = window.method_4476(target, client.method_1573());
        if (window.method_4495() == newScale) return;
        window.method_15997(newScale);
        if (client.field_1755 != null)
            client.field_1755.method_25410(window.method_4486(), window.method_4502());
    }
}
