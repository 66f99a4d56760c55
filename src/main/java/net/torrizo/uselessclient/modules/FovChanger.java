/*
 * Holds only field-of-view settings as public fields and has no per-frame logic of its own; it is
 * listed under PVP with VISUAL as an extra category.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class FovChanger extends Module {

    public final BooleanSetting staticFov = addBooleanSetting("static", "Static FOV (ignore all effects)", false);
    /**
     * These four sliders hide while Static FOV is on, but Bow Zoom stays visible. All five run
     * from 0.0 to 1.5 in 0.05 steps with a default of 1.0.
     */
    public final SliderSetting sprintModifier = (SliderSetting) addDoubleSettingWithTooltip("sprint", "Sprint Modifier", 1.0, 0.0, 1.5, 0.05, "x").visibleWhen(() -> !staticFov.getValue2());
    public final SliderSetting flyingModifier = (SliderSetting) addDoubleSettingWithTooltip("flying", "Flying Modifier", 1.0, 0.0, 1.5, 0.05, "x").visibleWhen(() -> !staticFov.getValue2());
    public final SliderSetting swiftnessModifier = (SliderSetting) addDoubleSettingWithTooltip("swiftness", "Swiftness Modifier", 1.0, 0.0, 1.5, 0.05, "x").visibleWhen(() -> !staticFov.getValue2());
    public final SliderSetting slownessModifier = (SliderSetting) addDoubleSettingWithTooltip("slowness", "Slowness Modifier", 1.0, 0.0, 1.5, 0.05, "x").visibleWhen(() -> !staticFov.getValue2());
    public final SliderSetting bowZoom = addDoubleSettingWithTooltip("bow", "Bow Zoom", 1.0, 0.0, 1.5, 0.05, "x");

    public FovChanger() {
        super("fov_changer", "FOV Changer", "Customize field of view", () -> class_1802.field_8280, Category.PVP, new Category[]{Category.VISUAL});
    }
}
