/*
 * Computes a zoom divisor each tick and hands it to other code through getFovMultiplier,
 * defaulting to enabled. onTick works out whether zoom is active in hold or toggle mode, adjusts
 * zoomLevel, plays sounds and sets field_1914 when the state changes, then moves currentFov toward
 * factor times zoomLevel. getFovMultiplier combines the last two tick values with tickDelta, and
 * onScroll changes zoomLevel while zooming. zoomLevel, currentFov and previousFov are shared
 * between these three methods.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import org.lwjgl.glfw.GLFW;

public class Zoom extends Module {
    public final MouseBindSetting zoomKey = addIntSetting("key", "Zoom Key", GLFW.GLFW_KEY_C);
    public final ChoiceSetting mode = addModeSetting("mode", "Mode", "Hold", "Hold", "Toggle");
    /**
     * The base zoom ranges from 1.5x to 50x in steps of 0.5 and is multiplied by zoomLevel.
     */
    public final SliderSetting factor = addDoubleSettingWithTooltip("factor", "Zoom Factor", 4.0, 1.5, 50.0, 0.5, "x");
    public final BooleanSetting smooth = addBooleanSetting("smooth", "Smooth Zoom", true);
    public final BooleanSetting scrollToZoom = addBooleanSetting("scroll", "Scroll to Zoom", true);
    public final BooleanSetting reduceSensitivity = addBooleanSetting("sensitivity", "Reduce Sensitivity", true);
    public final BooleanSetting cinematic = addBooleanSetting("cinematic", "Smooth Movement (Cinematic)", false);
    public final SliderSetting scrollSensitivity = (SliderSetting) addDoubleSettingWithTooltip("scroll_sens", "Scroll Sensitivity", 1.0, 0.25, 3.0, 0.25, "x").visibleWhen(scrollToZoom::getValue);
    private final MouseBindSetting zoomIn = addIntSetting("zoom_in", "Zoom In", -1);
    private final MouseBindSetting zoomOut = addIntSetting("zoom_out", "Zoom Out", -1);
    public final BooleanSetting spyglassTexture = addBooleanSetting("spyglass_texture", "Spyglass Texture", false);
    private final BooleanSetting spyglassSounds = addBooleanSetting("spyglass_sounds", "Spyglass Sounds", false);

    private boolean wasZooming;
    private boolean zoomToggled;
    /**
     * An extra multiplier kept between 0.5 and 10 by every update, and reset to 1 whenever zoom is
     * inactive.
     */
    private double zoomLevel = 1.0;
    private float currentFov = 1.0f;
    /**
     * Holds the value from the tick before, so getFovMultiplier has two points to combine.
     */
    private float previousFov = 1.0f;
    private boolean wasCinematic;

    public Zoom() {
        super("zoom", "Zoom", "Zoom in and out of objects", () -> class_1802.field_27070, Category.PVP, Category.UTILITY);
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    /** Whether the zoom key is currently held/toggled on (also gated by the module being active). */
    public boolean isZooming() {
        if (!isActive()) return false;
        return mode.isSelected("Toggle") ? zoomToggled : zoomKey.isPressed();
    }

    @Override
    public void onTick() {
        // consumeClick is called in both modes, but its result is used only in Toggle mode.
        boolean pressed = zoomKey.consumeClick();
        if (mode.isSelected("Toggle") && pressed) zoomToggled = !zoomToggled;

        boolean zooming = isZooming();

        // Resetting when inactive makes each new zoom start at the plain factor.
        if (!zooming) zoomLevel = 1.0;
        // One zoom-in press multiplies by 1.25 and one zoom-out press by 0.8, which undo each
        // other: 1 becomes 1.25 and then 1 again, always clamped to 0.5..10.
        if (zooming && zoomIn.consumeClick()) zoomLevel = class_3532.method_15350(zoomLevel * 1.25, 0.5, 10.0);
        if (zooming && zoomOut.consumeClick()) zoomLevel = class_3532.method_15350(zoomLevel * 0.8, 0.5, 10.0);

        // spyglass sounds when zooming starts or stops
        if (spyglassSounds.getValue() && client.field_1724 != null && zooming != wasZooming) {
            // The sound plays only on the tick where the zoom state changes.
            client.field_1724.method_5783(zooming ? class_3417.field_26972 : class_3417.field_26973, 1.0f, 1.0f);
        }
        wasZooming = zooming;

        // cinematic mode turns vanilla smooth camera on while zooming
        if (cinematic.getValue()) {
            // wasCinematic remembers the last state written, so field_1914 is set once when zoom
            // starts and cleared once when it stops, and not on every tick.
            if (zooming && !wasCinematic) client.field_1690.field_1914 = true;
            else if (!zooming && wasCinematic) client.field_1690.field_1914 = false;
            wasCinematic = zooming;
        }

        // previousFov must be copied before currentFov is updated, or the last two values would be
        // equal.
        previousFov = currentFov;
        float target = zooming ? (float) (factor.getValue() * zoomLevel) : 1.0f;
        // Smoothing closes half the remaining gap each tick: from 1 toward 4 it goes 2.5, 3.25,
        // 3.625, and so on.
        currentFov = smooth.getValue() ? currentFov + (target - currentFov) * 0.5f : target;
    }

    /** FOV divisor for the current frame (1.0 = no zoom). */
    public float getFovMultiplier(float tickDelta) {
        if (!isActive()) return 1.0f;
        // The result is never below 1: factor 1.5 with zoomLevel 0.5 gives 0.75, which is raised
        // to 1.0, meaning no zoom.
        return Math.max(1.0f, class_3532.method_16439(tickDelta, previousFov, currentFov));
    }

    /** @return true if the scroll was consumed for zooming. */
    public boolean onScroll(double amount) {
        // Scroll is left to other handlers unless zoom is active and scrollToZoom is on.
        if (!isZooming() || !scrollToZoom.getValue()) return false;
        // Sensitivity 1 gives a step of 1.25, 0.25 gives 1.0625 and 3 gives 1.75.
        double step = 1.0 + 0.25 * scrollSensitivity.getValue();
        // A positive amount multiplies zoomLevel by step; zero and negative amounts divide by it.
        // The result is clamped to 0.5..10.
        zoomLevel = class_3532.method_15350(zoomLevel * (amount > 0 ? step : 1.0 / step), 0.5, 10.0);
        return true;
    }

}
