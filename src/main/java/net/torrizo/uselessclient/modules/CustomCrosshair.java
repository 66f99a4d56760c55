/*
 * Draws a configurable crosshair at the screen center. render picks a color, works out size,
 * thickness and gap, draws the optional dot, then draws the selected shape. When the entity in
 * field_1692 is a class_1309, the color switches to ally or enemy based on method_5722 against the
 * player. Every bar goes through drawBoxWithOutline, which first fills a dark border one pixel
 * larger when outline is on.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_332;

public class CustomCrosshair extends Module {

    private final ChoiceSetting style = addModeSetting("style", "Crosshair Type", "Cross", "Cross", "Circle", "Square", "Arrow", "T-Shape", "None");
    private final ColorSetting color = addColorSetting("color", "Color", 0xFFFFFFFF);
    private final BooleanSetting dot = addBooleanSetting("dot", "Dot", false);
    private final ColorSetting dotColor = (ColorSetting) addColorSetting("dot_color", "Dot Color", 0xFFFFFFFF).visibleWhen(dot::getValue);
    private final BooleanSetting allyEnemy = addBooleanSetting("ally_enemy", "Color Ally or Enemy", true);
    private final ColorSetting enemyColor = (ColorSetting) addColorSetting("enemy_color", "Enemy Color", 0xFFFF4040).visibleWhen(allyEnemy::getValue);
    private final ColorSetting allyColor = (ColorSetting) addColorSetting("ally_color", "Ally Color", 0xFF40FF70).visibleWhen(allyEnemy::getValue);
    private final BooleanSetting disableWithoutTarget = addBooleanSetting("no_target_hide", "Disable Without Target", false);
    private final SliderSetting size = addDoubleSetting("size", "Size", 5, 1, 15, 1);
    private final SliderSetting gap = addDoubleSetting("gap", "Gap", 2, 0, 10, 1);
    private final SliderSetting thickness = addDoubleSetting("thickness", "Thickness", 1, 1, 5, 1);
    private final BooleanSetting outline = addBooleanSetting("outline", "Outline", true);
    private final BooleanSetting dynamic = addBooleanSetting("dynamic", "Dynamic (spread while moving)", false);
    private final BooleanSetting thirdPerson = addBooleanSetting("third_person", "Show in Third Person", false);

    public CustomCrosshair() {
        super("crosshair", "Custom Crosshair", "Customize your crosshair", () -> class_1802.field_22420,
            Category.PVP, Category.VISUAL);
    }

    // Whether the crosshair should also be drawn in third person
    public boolean isThirdPersonVisible() {
        return isActive() && thirdPerson.getValue();
    }

    public void render(class_332 context) {
        int cx = context.method_51421() / 2;
        int cy = context.method_51443() / 2;
        class_1297 target = client.field_1692;
        // With the hide option on, nothing is drawn, not even the dot, unless the target is a
        // class_1309; a null target also fails instanceof.
        if (disableWithoutTarget.getValue() && !(target instanceof class_1309)) return;
        int col = color.getColor();
        if (allyEnemy.getValue() && target instanceof class_1309 && client.field_1724 != null) {
            col = target.method_5722(client.field_1724) ? allyColor.getColor() : enemyColor.getColor();
        }
        int s = size.getIntValue();
        int t = thickness.getIntValue();
        int g = gap.getIntValue();
        if (dynamic.getValue() && client.field_1724 != null) {
            // Spread is the length of method_18798 times 20, capped at 6, and truncated to whole
            // pixels, so a length of 0.15 adds 3 to the gap.
            double spread = Math.min(6.0, client.field_1724.method_18798().method_37267() * 20.0);
            g += (int) spread;
        }

        // The dot is drawn before the shape, so the shape paints over it where they overlap.
        renderDot(context, cx, cy);

        // getSelected returns the label, so each case string must match a choice label exactly.
        switch (style.getSelected()) {
            case "Circle" -> drawCircle(context, cx, cy, s + g, t, col);
            case "Square" -> {
                // r is the half-extent and each side is 2r+1 pixels long, which keeps it centered
                // on the center pixel. The bottom and right bars are shifted by t-1 so they sit
                // inside the square, and size 5 with gap 2 gives 15-pixel sides.
                int r = s + g;
                drawBoxWithOutline(context, cx - r, cy - r, r * 2 + 1, t, col);
                drawBoxWithOutline(context, cx - r, cy + r - t + 1, r * 2 + 1, t, col);
                drawBoxWithOutline(context, cx - r, cy - r, t, r * 2 + 1, col);
                drawBoxWithOutline(context, cx + r - t + 1, cy - r, t, r * 2 + 1, col);
            }
            case "Arrow" -> {
                // Row i puts one pixel on each side at i+1 from center, starting g rows below it,
                // so the rows widen downward into an upward-pointing V. Size 5 gives five rows.
                for (int i = 0; i < s; i++) {
                    drawBoxWithOutline(context, cx - i - 1, cy + g + i, 1, t, col);
                    drawBoxWithOutline(context, cx + i + 1, cy + g + i, 1, t, col);
                }
            }
            case "None" -> {
            }
            // Cross, and T-Shape without its top arm
            default -> {
                // half centers each bar on the center pixel: thickness 3 covers cx-1 to cx+1,
                // while thickness 2 covers cx-1 and cx.
                int half = t / 2;
                if (!style.isSelected("T-Shape")) {
                    // The top arm ends at cy-g, leaving g empty rows above center. The bottom arm
                    // starts at cy+g+1, leaving the same g rows below.
                    drawBoxWithOutline(context, cx - half, cy - g - s, t, s, col);
                }
                drawBoxWithOutline(context, cx - half, cy + g + 1, t, s, col);
                drawBoxWithOutline(context, cx - g - s, cy - half, s, t, col);
                drawBoxWithOutline(context, cx + g + 1, cy - half, s, t, col);
            }
        }
    }

    private void renderDot(class_332 context, int cx, int cy) {
        if (dot.getValue()) {
            drawBoxWithShadow(context, cx, cy, Math.max(1, thickness.getIntValue()), dotColor.getColor());
        }
    }

    private void drawBoxWithOutline(class_332 context, int x, int y, int w, int h, int color) {
        // The border is one pixel larger on every side and is drawn first, so the colored fill
        // covers all of it except the outer ring.
        if (outline.getValue()) context.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xA0_000000);
        context.method_25294(x, y, x + w, y + h, color);
    }

    private void drawBoxWithShadow(class_332 context, int x, int y, int t, int color) {
        // The round dot follows the same pattern: a dark circle of radius t+1 sits under the
        // colored one.
        if (outline.getValue()) DrawUtil.fillCircle(context, x, y, t + 1, 0xA0_000000);
        DrawUtil.fillCircle(context, x, y, t, color);
    }

    private void drawCircle(class_332 context, int cx, int cy, int radius, int t, int color) {
        // Places a t-by-t square every 4 degrees, 90 squares in all, at the rounded point on the
        // circle. Each square grows right and down from that point.
        for (int angle = 0; angle < 360; angle += 4) {
            double rad = Math.toRadians(angle);
            int px = cx + (int) Math.round(Math.cos(rad) * radius);
            int py = cy + (int) Math.round(Math.sin(rad) * radius);
            context.method_25294(px, py, px + t, py + t, color);
        }
    }
}
