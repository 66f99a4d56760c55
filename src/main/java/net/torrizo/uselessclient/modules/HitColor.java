/*
 * Pushes the chosen hit color to RecolorHolder.recolor whenever it changes, polled in onTick, and
 * pushes DEFAULT_COLOR when the module is disabled.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class HitColor extends Module {

    public static final int DEFAULT_COLOR = 0xB3_FF0000;

    public final ColorSetting color = addColorSetting("color", "Hit Color", 0x99FF3030);
    /**
     * Starting at DEFAULT_COLOR rather than the setting's default means the first tick recolors
     * unless the setting equals DEFAULT_COLOR.
     */
    private int lastColor = DEFAULT_COLOR;

    public HitColor() {
        super("hit_color", "Hit Color", "Change the red flash when something takes damage", () -> class_1802.field_8264, Category.VISUAL, Category.PVP);
        hidden = true;
    }

    @Override
    public void onTick() {
        int current = color.getColor();
        if (current != lastColor) {
            lastColor = current;
            RecolorHolder.recolor(current);
        }
    }

    @Override
    protected void onDisable() {
        // Resetting lastColor makes the first tick after re-enabling push the setting again
        // whenever it differs from the default.
        lastColor = DEFAULT_COLOR;
        RecolorHolder.recolor(DEFAULT_COLOR);
    }
}
