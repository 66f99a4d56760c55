/*
 * Exposes shouldBlockScroll for code that handles the mouse wheel; the module has no tick logic of
 * its own and is marked hidden.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class NoScrollModule extends Module {

    private final BooleanSetting allowSneaking;

    public NoScrollModule() {
        super("no_scroll", "No Hotbar Scroll", "Stops the mouse wheel from switching hotbar slots", () -> class_1802.field_8077, Category.PVP);
        this.hidden = true;
        allowSneaking = addBooleanSetting("allow_sneaking", "Allow Scrolling While Sneaking", false);
    }

    public boolean shouldBlockScroll() {
        // An inactive module, no player, or a true result from method_7325 all let scrolling
        // through.
        if (!isActive() || mc.field_1724 == null || mc.field_1724.method_7325()) return false;
        if (allowSneaking.getValue() && mc.field_1724.method_5715()) return false;
        return true;
    }
}
