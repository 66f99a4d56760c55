/*
 * Applies glint settings by polling in onTick and pushing only values that changed. The chosen
 * color goes to FontManager.setGlintColor, and speed and strength are written to two option
 * objects under field_1690. The last* fields remember what was last pushed, and onDisable restores
 * 0.5, 0.75 and Default.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class Glint extends Module {

    private final SliderSetting speed = addDoubleSetting("speed", "Glint Speed", 0.5, 0.0, 1.0, 0.05);
    private final SliderSetting strength = addDoubleSetting("strength", "Glint Strength", 0.75, 0.0, 1.0, 0.05);
    public final BooleanSetting shinyPotions = addBooleanSetting("shiny_pots", "Shiny Potions", false);
    private final ChoiceSetting color = addModeSetting("color", "Glint Color",
            "Default", "Default", "Red", "Blue", "Green", "Gold", "White", "Pink");

    public Glint() {
        super("glint", "Glint", "Customize color of enchants and other settings", () -> class_1802.field_8598, Category.VISUAL);
    }

    // Last applied values
    private String lastColor;
    private double lastSpeed = -1;
    private double lastStrength = -1;

    @Override
    public void onTick() {
        // A color change waits while method_18506 returns non-null. lastColor stays stale
        // meanwhile, so a later tick retries.
        if (!color.getSelected().equals(lastColor) && client.method_18506() == null) {
            lastColor = color.getSelected();
            FontManager.setGlintColor(lastColor);
        }

        // Push changed speed/strength to the game options
        if (speed.getValue() != lastSpeed || strength.getValue() != lastStrength) {
            lastSpeed = speed.getValue();
            lastStrength = strength.getValue();
            client.field_1690.method_48580().method_41748(lastSpeed);
            client.field_1690.method_48581().method_41748(lastStrength);
        }
    }

    @Override
    protected void onDisable() {
        lastColor = null;
        FontManager.setGlintColor("Default");
        client.field_1690.method_48580().method_41748(0.5);
        client.field_1690.method_48581().method_41748(0.75);
        // Resetting only lastSpeed is enough, because the next tick's check then resends both
        // speed and strength.
        lastSpeed = -1;
    }
}
