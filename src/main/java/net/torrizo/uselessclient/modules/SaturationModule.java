/*
 * Holds the settings for the food and saturation HUD overlays and tooltips, along with helpers
 * that compute the values they display. getFoodProperties finds a food component in the player's
 * hands. getHealableAmount combines that component with the current food data and exhaustion
 * through calcHealableSaturation. getPulseAlpha gives a time-based alpha for animating overlays.
 * The module is enabled by default.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1657;
import net.minecraft.class_1702;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4174;
import net.minecraft.class_9334;
import net.torrizo.uselessclient.mixin.FoodDataAccessor;

public class SaturationModule extends Module {

    public final BooleanSetting showSaturation = addBooleanSetting("overlay", "Show Saturation", true);
    public final ChoiceSetting saturationStyle = addModeSetting("style", "Saturation Style", "Drumsticks", "Drumsticks", "Outline")
            .visibleWhen(showSaturation::getValue);
    public final ColorSetting saturationColor = addColorSetting("color_saturation", "Saturation Color", 0xFFFFD43B)
            .visibleWhen(showSaturation::getValue);
    public final BooleanSetting customHunger = addBooleanSetting("custom_hunger", "Custom Hunger Color", false);
    public final ColorSetting hungerColor = addColorSetting("color_hunger", "Hunger Drumstick Color", 0xFFFF9A3C)
            .visibleWhen(customHunger::getValue);
    public final BooleanSetting gainOverlay = addBooleanSetting("gainoverlay", "Gain Overlay (holding food)", true);
    public final ColorSetting hungerGainColor = addColorSetting("color_hunger_gain", "Hunger Gain Color", 0xFFFFFFFF)
            .visibleWhen(gainOverlay::getValue);
    public final BooleanSetting healthGainOverlay = addBooleanSetting("healthgainoverlay", "Health Gain Overlay", true);
    public final ColorSetting healthGainColor = addColorSetting("color_health_gain", "Health Gain Color", 0xFFFF5050)
            .visibleWhen(healthGainOverlay::getValue);
    public final BooleanSetting naturalRegen = addBooleanSetting("naturalregen", "Natural Regen", true)
            .visibleWhen(healthGainOverlay::getValue);
    public final BooleanSetting exhaustionUnderlay = addBooleanSetting("underlay", "Exhaustion Underlay", true);
    /**
     * The default has alpha 0x80, so it is half-transparent, while the other colour defaults are
     * opaque.
     */
    public final ColorSetting exhaustionColor = addColorSetting("color_underlay", "Exhaustion Color", 0x80A0601E)
            .visibleWhen(exhaustionUnderlay::getValue);
    public final SliderSetting animationSpeed = addDoubleSettingWithTooltip("animation_speed", "Animation Speed", 1.0, 0.25, 3.0, 0.25, "x");
    public final ChoiceSetting tooltipFoodValues = addModeSetting("tooltip", "Tooltip Food Values", "Always", "Always", "Shift Only", "Never");
    public final BooleanSetting tooltipSaturation = addBooleanSetting("tooltip_saturation", "Tooltip Saturation", true);

    public SaturationModule() {
        super("saturation", "Saturation",
                "Adds saturation visualization to food tooltips",
                () -> class_1802.field_8176, Category.UTILITY, Category.PVP);
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    public float getPulseAlpha() {
        double time = System.currentTimeMillis() / 1000.0;
        // The sine has a period of 1.333/speed seconds: about 1.33 s at speed 1 and 0.67 s at
        // speed 2. It is mapped from [-1,1] to [0,1] and then to an alpha between 0.35 and 0.90.
        return 0.35f + 0.55f * (float) ((Math.sin(time * animationSpeed.getValue() * Math.PI * 1.5) + 1) / 2.0);
    }

    public static class_4174 getFoodProperties(class_1657 player) {
        // The stack from method_6047 is checked before method_6079, so it wins when both hold
        // food; the method returns null when neither stack has the component.
        class_1799[] stacks = {player.method_6047(), player.method_6079()};
        for (class_1799 stack : stacks) {
            class_4174 foods = stack.method_58694(class_9334.field_50075);
            if (foods != null) return foods;
        }
        return null;
    }

    public static float getExhaustion(class_1657 player) {
        // The food data object is cast to the FoodDataAccessor mixin to read its exhaustion value.
        return ((FoodDataAccessor) player.method_7344()).useless$exhaustion();
    }

    public static float calcHealableSaturation(float food, float saturation, float exhaustion) {
        // Returns 0 below 18 food. Otherwise the result is (saturation + food above 17 −
        // exhaustion/4) / 1.5, floored at 0. For example, food 20, saturation 5 and exhaustion 2
        // give (5 + 3 − 0.5) / 1.5 = 5.
        if (food < 18f) return 0f;
        return Math.max(0f, (saturation + (food - 17f) - exhaustion / 4f) / 1.5f);
    }

    public float getHealableAmount(class_1657 player, class_4174 foods) {
        class_1702 foodData = player.method_7344();
        float food = foodData.method_7586();
        float saturation = foodData.method_7589();
        // Simulates eating: food is capped at 20 and saturation at the new food level. The result
        // is healing after eating minus the healing natural regen already gives (when that setting
        // is on), clamped between 0 and missing health. Example: food 18, saturation 2, exhaustion
        // 0, with a food adding 4 and 3. That gives capped food 20, saturation 5, healable 8/1.5 =
        // 5.33 and natural 3/1.5 = 2, so the result is 3.33.
        float cappedFood = Math.min(20f, food + foods.comp_2491());
        float cappedSaturation = Math.min(cappedFood, saturation + foods.comp_2492());
        float exhaustion = getExhaustion(player);
        float naturalRegenAmount = naturalRegen.getValue() ? calcHealableSaturation(food, saturation, exhaustion) : 0f;
        float healable = calcHealableSaturation(cappedFood, cappedSaturation, exhaustion);
        return Math.max(0f, Math.min(player.method_6063() - player.method_6032(), healable - naturalRegenAmount));
    }
}
