/*
 * Turns a few module settings into the game's video options, and also applies one-shot presets and
 * an optional automatic render-distance controller. onTick runs three steps in order: it consumes
 * any chosen preset, then feeds the render-distance sampler, then compares a concatenated settings
 * key with the last one and writes the game options only when that key changes.
 * shouldShowAuraParticles is read by CosmeticsModule to gate aura particles, using the
 * method_47599 reading as frames per second.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_315;
import net.minecraft.class_4063;
import net.minecraft.class_4066;

public class PerformanceModule extends Module {
    /**
     * Mapped in onTick: "Decreased" gives field_18198, "Minimal" gives field_18199, and anything
     * else gives field_18197.
     */
    public final ChoiceSetting particleMode = addModeSetting("particles", "Particles", "All", "All", "Decreased", "Minimal");
    public final BooleanSetting clouds = addBooleanSetting("clouds", "Clouds", true);
    /**
     * A percentage that onTick divides by 100, so 100 is written as 1.0 and 250 as 2.5.
     */
    public final SliderSetting entityDistance = addDoubleSettingWithTooltip("entity_distance", "Entity Distance", 100, 50, 500, 25, "%");
    public final SliderSetting biomeBlend = addDoubleSetting("biome_blend", "Biome Blend", 2, 0, 7, 1);
    public final BooleanSetting entityShadows = addBooleanSetting("entity_shadows", "Entity Shadows", true);
    public final BooleanSetting unfocusedFps = addBooleanSetting("unfocused_fps", "Limit FPS when unfocused (10)", true);
    public final BooleanSetting hideFarItems = addBooleanSetting("hide_far_items", "Hide Item Frames & Armor Stands beyond 32 blocks", false);
    /**
     * Acts as a trigger: onTick applies any value other than "Custom" once and then sets it back
     * to "Custom".
     */
    public final ChoiceSetting preset = addModeSetting("preset", "Apply Preset", "Custom", "Custom", "Max FPS", "Balanced", "Quality");
    public final BooleanSetting menuBlur = addBooleanSetting("menu_blur", "Menu Background Blur", true);
    public final ChoiceSetting cosmeticParticles = addModeSetting("cosmetic_particles", "Aura Particles", "Always",
            "Always", "Above 60 FPS", "Off");
    public final BooleanSetting autoDistance = addBooleanSetting("auto_distance", "Auto Render Distance", false);
    public final SliderSetting targetFps = (SliderSetting) addDoubleSetting("target_fps", "Target FPS", 120, 30, 360, 10).visibleWhen(autoDistance::isEnabled);
    public final SliderSetting minDistance = (SliderSetting) addDoubleSettingWithTooltip("min_distance", "Min Render Distance", 6, 2, 32, 1, " chunks").visibleWhen(autoDistance::isEnabled);
    public final SliderSetting maxDistance = (SliderSetting) addDoubleSettingWithTooltip("max_distance", "Max Render Distance", 16, 2, 32, 1, " chunks").visibleWhen(autoDistance::isEnabled);
    /**
     * An empty key means nothing has been recorded yet; the first tick only stores the key and
     * writes no options.
     */
    private String lastSettingsKey = "";
    /**
     * Despite its name, this holds the sum of method_47599 readings, the same value
     * shouldShowAuraParticles compares against 60 FPS.
     */
    private int frameTimeSum;
    private int frameCount;
    /**
     * Counts consecutive high-FPS samples; it resets on every low, neutral or applied sample.
     */
    private int adjustStreak;

    public PerformanceModule() { super("performance", "Performance", "FPS boost settings", () -> class_1802.field_8725); }
    @Override public boolean isDefaultEnabled() { return true; }

    public boolean shouldShowAuraParticles() {
        // While the module is inactive, aura particles are never suppressed.
        if (!isActive()) return true;
        return switch (cosmeticParticles.getValue()) {
            case "Off" -> false;
            case "Above 60 FPS" -> client.method_47599() >= 60;
            default -> true;
        };
    }
    private void applyPreset(String presetName) {
        class_315 options = client.field_1690;
        switch (presetName) {
            case "Max FPS" -> {
                particleMode.setValue("Minimal"); clouds.setValue(false); entityDistance.setValue(75.0);
                biomeBlend.setValue(0.0); entityShadows.setValue(false);
                menuBlur.setValue(false);
                cosmeticParticles.setValue("Above 60 FPS");
                // Besides the module's own settings, each preset writes several game options
                // directly; unknown preset names return early and write nothing.
                options.method_41792().method_41748(false); options.method_42563().method_41748(0);
                options.method_75334().method_41748(false); options.method_75337().method_41748(false);
                options.method_75333().method_41748(3); options.method_76253().method_41748(0.0);
                // Caps the method_42510 option at 6 without raising it, so 12 becomes 6 and 4
                // stays 4.
                options.method_42510().method_41748(Math.min(options.method_42510().method_41753(), 6));
            }
            case "Balanced" -> {
                particleMode.setValue("Decreased"); clouds.setValue(false); entityDistance.setValue(100.0);
                biomeBlend.setValue(1.0); entityShadows.setValue(false);
                menuBlur.setValue(false); cosmeticParticles.setValue("Always");
                options.method_41792().method_41748(true); options.method_42563().method_41748(2);
                options.method_75334().method_41748(true); options.method_75333().method_41748(5);
            }
            case "Quality" -> {
                particleMode.setValue("All"); clouds.setValue(true); entityDistance.setValue(125.0);
                biomeBlend.setValue(3.0); entityShadows.setValue(true);
                menuBlur.setValue(true); cosmeticParticles.setValue("Always");
                options.method_41792().method_41748(true); options.method_42563().method_41748(4);
                options.method_75334().method_41748(true); options.method_75337().method_41748(true);
                options.method_75333().method_41748(10); }
            default -> { return; }
        }
        // Runs only after one of the three known presets has set its values.
        options.method_1640();
    }
    private void adjustRenderDistance() {
        // Sampling starts over whenever auto distance is off, there is no field_1687, or
        // field_1755 is non-null, so averages cover only uninterrupted ticks.
        if (!autoDistance.isEnabled() || client.field_1687 == null || client.field_1755 != null) {
            frameCount = 0;
            frameTimeSum = 0;
            return;
        }

        frameTimeSum += client.method_47599();
        // One sample is taken per tick, so a decision comes every 100 ticks.
        if (++frameCount < 100) return;
        int avgFps = frameTimeSum / frameCount;
        frameCount = 0;
        frameTimeSum = 0;

        var option = client.field_1690.method_42503();
        int dist = option.method_41753();
        int min = minDistance.getIntValue();
        // If the minimum exceeds the maximum, the maximum is raised to match; for example, min 20
        // and max 10 give a range of 20 to 20.
        int max = Math.max(min, maxDistance.getIntValue());
        // With a target of 120, an average of 105 (below 110) lowers the distance by one, for
        // example from 10 to 9, as long as it stays above the minimum.
        if (avgFps < targetFps.getIntValue() - 10 && dist > min) {
            option.method_41748(dist - 1);
            adjustStreak = 0;
        } else if (avgFps > targetFps.getIntValue() + 40 && dist < max) {
            // raise only after several consecutive high-FPS samples
            if (++adjustStreak >= 4) {
                option.method_41748(dist + 1);
                adjustStreak = 0;
            }
        } else {
            adjustStreak = 0;
        }
    }

    @Override public void onTick() {
        // The choice is read and reset to "Custom" before applyPreset runs. The preset's new
        // module values then change the key below and are written to the game options on the same
        // tick.
        if (!preset.isSelected("Custom")) { String selectedPreset = preset.getValue(); preset.setValue("Custom"); applyPreset(selectedPreset); }
        adjustRenderDistance();
        // Any change to these six values alters the key; the other settings are not part of this
        // comparison.
        String current = particleMode.getValue() + clouds.isEnabled() + entityDistance.getValue()
                + biomeBlend.getValue() + entityShadows.isEnabled() + menuBlur.isEnabled();
        if (current.equals(lastSettingsKey)) return;
        boolean firstApply = lastSettingsKey.isEmpty();
        lastSettingsKey = current;
        if (firstApply) return;
        class_315 options = client.field_1690;
        class_4066 mode = switch (particleMode.getValue()) {
            case "Decreased" -> class_4066.field_18198;
            case "Minimal" -> class_4066.field_18199;
            default -> class_4066.field_18197;
        };
        options.method_42475().method_41748(mode);
        options.method_42528().method_41748(clouds.isEnabled() ? class_4063.field_18164 : class_4063.field_18162);
        options.method_42517().method_41748(entityDistance.getValue() / 100.0);
        options.method_41805().method_41748(biomeBlend.getIntValue());
        options.method_42435().method_41748(entityShadows.isEnabled());
        // When blur is on, the existing method_57702 value is kept but raised to at least 1 (0
        // becomes 1, 5 stays 5); when blur is off, 0 is written.
        options.method_57702().method_41748(menuBlur.isEnabled()
                ? Math.max(1, options.method_57702().method_41753()) : 0);

        // Runs only after the key has changed and the first recorded tick has passed.
        options.method_1640();
    }
}
