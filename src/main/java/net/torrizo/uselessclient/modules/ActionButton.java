/*
 * A widget built on class_4264 that runs a caller-given Runnable from method_25306 and paints
 * itself in method_48579 through DrawUtil. The primary flag picks a gradient fill or a rounded
 * panel, hovering swaps the fill colour, and field_22763 picks the label colour.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4264;

/**
 * Button in the Useless style: a dark rounded panel, or the blue-to-cyan gradient for primary
 * actions. Pressing it runs the given action.
 */
public class ActionButton extends class_4264 {
    private final boolean primary;
    /**
     * Never null-checked here; a null action only fails when the button is pressed.
     */
    private final Runnable onPress;

    public ActionButton(int x, int y, int width, int height, String label, boolean primary, Runnable onPress) {
        super(x, y, width, height, class_2561.method_43470(label));
        this.primary = primary;
        this.onPress = onPress;
    }

    @Override
    public void method_25306() {
        onPress.run();
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        boolean hovered = method_25367();
        // The corner radius is capped at half the height so a short button never gets a radius
        // larger than it can hold: h 10 gives r 5, h 20 gives r 6.
        int r = Math.min(6, h / 2);
        if (primary) {
            DrawUtil.fillGradientRect(graphics, x, y, w, h, r, hovered ? 0xFF5B9BFF : 0xFF3B82F6, 0xFF22D3EE);
        } else {
            DrawUtil.drawRoundedPanel(graphics, x, y, w, h, r, hovered ? 0xF01B2130 : 0xD0101319, 0x2EFFFFFF);
        }
        // (h - 8) / 2 centres one 8 px text line.
        DrawUtil.drawCenteredString(graphics, method_25369().getString(), x + w / 2, y + (h - 8) / 2,
                field_22763 ? 0xFFF5F7FB : 0xFF5E6779);
    }
}
