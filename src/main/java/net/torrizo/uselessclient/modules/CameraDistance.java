/*
 * Declares camera settings as public final fields: hurt-shake removal and strength, third-person
 * clipping and distance, and nausea suppression. The class itself has no tick or render logic.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class CameraDistance extends Module {
    public final BooleanSetting noHurtShake = addBooleanSetting("no_hurt", "Disable Hurt Camera Shake", true);
    /**
     * The 0–100% slider, in steps of 5, is visible only while the hurt-shake toggle is off. The
     * pair acts as "off" or "scaled".
     */
    public final SliderSetting hurtStrength = (SliderSetting) addDoubleSettingWithSuffix("hurt_strength", "Hurt Shake Strength", 0.0, 0.0, 100.0, 5.0, "%").visibleWhen(() -> !noHurtShake.getValue());
    public final BooleanSetting thirdPersonNoClip = addBooleanSetting("no_clip", "Third Person Camera Through Blocks", false);
    public final SliderSetting thirdPersonDistance = addDoubleSetting("distance", "Third Person Distance", 4.0, 1.0, 12.0, 0.5);
    public final BooleanSetting noNausea = addBooleanSetting("no_nausea", "Disable Nausea / Portal Wobble", true);

    public CameraDistance() {
        super("camera", "Camera", "Adds useful camera utilities", () -> class_1802.field_27070, Category.PVP, Category.VISUAL);
    }
}
