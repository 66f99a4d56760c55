/*
 * Draws overlays onto a potion item at a given x, y. A translucent tint covers the three holder
 * types matched by method_55838. A corner bracket is coloured by whether the registry key path
 * starts with strong_ or long_. A small number shows the highest effect level. The module starts
 * hidden, and renderPotionOverlay returns at once while it is inactive.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1293;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9334;

public class PotionHelpModule extends Module {
    private final ColorSetting strongColor = addColorSetting("strong_color", "Strong Color", 0xFFFF4545);
    private final ColorSetting longColor = addColorSetting("long_color", "Long Duration Color", 0xFF4FB5FF);
    private final SliderSetting cornerThickness = addDoubleSetting("corner_thickness", "Corner Thickness", 2, 1, 4, 1);
    private final BooleanSetting showAmplifier = addBooleanSetting("show_amplifier", "Show Potion Amplifier", true);
    private final ColorSetting amountColor = addColorSetting("amount_color", "Potion Effect Amount Color", 0xFFFFFFFF).visibleWhen(showAmplifier::getValue);
    private final BooleanSetting recolorAwkward = addBooleanSetting("recolor_awkward", "Recolor Awkward Potions", true);
    private final ColorSetting awkwardColor = addColorSetting("awkward_color", "Awkward Potion Color", 0xFF7A7A7A).visibleWhen(recolorAwkward::getValue);

    public PotionHelpModule() {
        super("potionhelp", "Potion Help", "Visual features to help differentiate potions",
                () -> class_1802.field_8436, Category.PVP, Category.UTILITY);
        // Set after super so it replaces whatever the base constructor assigned.
        hidden = true;
    }

    public void renderPotionOverlay(class_332 graphics, class_327 font, class_1799 stack, int x, int y) {
        if (!isActive()) return;

        class_1844 contents = stack.method_58694(class_9334.field_49651);
        // Items without this component, or whose contents hold no potion holder, get no overlay.
        if (contents == null || contents.comp_2378().isEmpty()) return;

        var holder = contents.comp_2378().get();

        if (recolorAwkward.getValue()) {
            if (holder.method_55838(class_1847.field_8999) || holder.method_55838(class_1847.field_8967) || holder.method_55838(class_1847.field_8985)) {
                // The rectangle spans x+1 to x+15 and y+1 to y+15. The chosen colour's alpha is
                // replaced with 0x50, so the tint stays translucent whatever alpha the user
                // picked.
                graphics.method_25294(x + 1, y + 1, x + 15, y + 15, (awkwardColor.getValue() & 0x00FFFFFF) | 0x50000000);
            }
        }

        // Holders without a registry key give an empty prefix, which matches neither branch below,
        // so no corner is drawn.
        String prefix = holder.method_40230().map(key -> key.method_29177().method_12832()).orElse("");
        int cornerSize = cornerThickness.getIntValue();

        // Two rectangles form an L in the top-left corner: a bar 6 wide and cornerSize tall, and a
        // bar cornerSize wide and 6 tall. With thickness 2 these are 6x2 and 2x6.
        if (prefix.startsWith("strong_")) {
            graphics.method_25294(x, y, x + 6, y + cornerSize, strongColor.getValue());
            graphics.method_25294(x, y, x + cornerSize, y + 6, strongColor.getValue());
        } else if (prefix.startsWith("long_")) {
            graphics.method_25294(x, y, x + 6, y + cornerSize, longColor.getValue());
            graphics.method_25294(x, y, x + cornerSize, y + 6, longColor.getValue());
        }

        if (showAmplifier.getValue()) {
            // Starts at -1 so an empty effect list draws nothing. The label shows the highest
            // method_5578 value plus one, and only when that value is at least 1: a value of 0
            // draws nothing and a value of 1 prints "2".
            int maxAmplifier = -1;
            for (class_1293 effect : contents.method_57397()) {
                maxAmplifier = Math.max(maxAmplifier, effect.method_5578());
            }

            if (maxAmplifier >= 1) {
                String amountText = String.valueOf(maxAmplifier + 1);
                
                graphics.method_51448().pushMatrix();
                // The text is drawn at 0.75 scale, so its on-screen width is the font width times
                // 0.75, and translating to x + 16 minus that width right-aligns it at x + 16. The
                // push/pop pair keeps the transform from affecting later drawing.
                graphics.method_51448().translate(x + 16 - font.method_1727(amountText) * 0.75f, y);
                graphics.method_51448().scale(0.75f, 0.75f);
                
                graphics.method_51433(font, amountText, 0, 0, amountColor.getValue(), true);
                graphics.method_51448().popMatrix();
            }
        }
    }
}
