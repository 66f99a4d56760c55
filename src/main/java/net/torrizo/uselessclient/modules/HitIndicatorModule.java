/*
 * Ticks record the moment a watched player value rises, along with the yaw at that moment. Renders
 * draw a 13-dot arc inside a 60x60 box pointing towards that yaw, and the arc fades over the
 * configured duration. onTick and render share hitTime and hitYaw, so outside preview nothing is
 * drawn until a tick has recorded a rise.
 */
package net.torrizo.uselessclient.modules;

public class HitIndicatorModule extends HudModule {
    private final ColorSetting colorSetting = addColorSetting("color", "Color", 0xFFFF3030);
    private final SliderSetting durationSetting = addDoubleSettingWithTooltip("duration", "Duration", 1.0, 0.3, 3.0, 0.1, "s");

    private int lastHealth;
    private long hitTime;
    private float hitYaw;

    public HitIndicatorModule() {
        super("hitindicator", "Hit Indicator", "Add indicators where you receive damage", () -> net.minecraft.class_1802.field_8725, 0.45, 0.45, Category.PVP);
        this.backgroundSetting.setValue(false);
    }

    @Override
    public void onTick() {
        if (client.field_1724 == null) return;
        int health = client.field_1724.field_6235;
        // Only an increase over the previous tick counts as a new hit, so a value that stays level
        // or falls leaves the last hit as it was.
        if (health > lastHealth) {
            hitTime = System.currentTimeMillis();
            hitYaw = client.field_1724.method_48157();
        }
        lastHealth = health;
    }

    @Override
    public void render(net.minecraft.class_332 g, boolean preview) {
        width = 60;
        height = 60;
        double duration = durationSetting.getValue() * 1000.0;
        // Progress runs from 0 at the hit to 1 once the duration has passed. For example, 1.0 s
        // becomes 1000 ms, so 500 ms after the hit both progress and alpha are 0.5.
        float progress = (System.currentTimeMillis() - hitTime) / (float) duration;
        if (!preview && progress > 1.0f) return;
        float alpha = preview ? 1.0f : 1.0f - progress;
        int color = DrawUtil.withAlpha(colorSetting.getColor(), alpha);
        double centerAngle = Math.toRadians(preview ? 0 : hitYaw);
        // Draw a short arc of dots around the centre, pointing towards the damage direction
        for (int i = -6; i <= 6; i++) {
            // Dots are 3 degrees apart, so i from -6 to 6 spans 36 degrees. Subtracting pi/2 puts
            // angle 0 at the top of the circle of radius 26 around (30, 30).
            double angle = centerAngle + Math.toRadians(i * 3) - Math.PI / 2.0;
            int x = 30 + (int)Math.round(Math.cos(angle) * 26);
            int y = 30 + (int)Math.round(Math.sin(angle) * 26);
            g.method_25294(x - 1, y - 1, x + 2, y + 2, color);
        }
        net.minecraft.class_3532.method_15363(alpha, 0.0f, 1.0f);
    }
}
