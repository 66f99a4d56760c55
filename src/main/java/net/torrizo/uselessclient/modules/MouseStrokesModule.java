/*
 * Draws a 50 x 50 box with a dot pushed from centre in the direction the view is turning. Each
 * render folds the yaw and pitch change since the previous frame into decaying speeds, and the dot
 * is offset by those speeds.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class MouseStrokesModule extends HudModule {

    private final SliderSetting sensitivity = addSliderSetting("sens", "Sensitivity", 1.0, 0.2, 3.0, 0.1);
    private final ColorSetting dotColor = addColorSetting("dot", "Dot Color", 0xFF2F7DF6);

    private float yawSpeed;
    private float pitchSpeed;
    private float lastYaw;
    private float lastPitch;

    public MouseStrokesModule() {
        super("mousestrokes", "Mousestrokes", "Displays mouse movement", () -> class_1802.field_8366, 0.07, 0.55, Category.PVP);
    }

    @Override
    public void render(class_332 context, boolean editPreview) {
        this.width = 50;
        this.height = 50;
        int w = this.width;
        int h = this.height;
        if (this.backgroundSetting.getValue()) {
            DrawUtil.fillRect(context, 0, 0, w, h, this.backgroundColorSetting.getColor());
        }
        if (client.field_1724 != null) {
            float yaw = client.field_1724.method_36454();
            float pitch = client.field_1724.method_36455();
            // Smoothed per rendered frame, so response depends on frame rate: a steady 2 degrees
            // per frame at sensitivity 1 settles near 2 / 0.15 = 13.3 px.
            this.yawSpeed = this.yawSpeed * 0.85f + (yaw - this.lastYaw) * sensitivity.getFloatValue();
            this.pitchSpeed = this.pitchSpeed * 0.85f + (pitch - this.lastPitch) * sensitivity.getFloatValue();
            this.lastYaw = yaw;
            this.lastPitch = pitch;
        }
        // Clamped to 20 px either side of the centre (25, 25) so the dot stays in the box.
        float dotX = 25.0f + Math.max(-20.0f, Math.min(20.0f, this.yawSpeed));
        float dotY = 25.0f + Math.max(-20.0f, Math.min(20.0f, this.pitchSpeed));
        // Crosshair guides
        context.method_25294(24, 5, 26, 45, 0x30FFFFFF);
        context.method_25294(5, 24, 45, 26, 0x30FFFFFF);
        DrawUtil.fillCircle(context, (int) dotX, (int) dotY, 3, this.dotColor.getColor());
    }
}
