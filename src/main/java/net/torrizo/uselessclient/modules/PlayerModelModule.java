/*
 * Draws the player entity with class_490.method_2486 into a fixed 40x70 HUD box, with an optional
 * background that is off by default. The rotation slider only shifts one argument sideways from
 * 20.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_490;

public class PlayerModelModule extends HudModule {
    private final SliderSetting rotation = addDoubleSettingWithTooltip("rotation", "Rotation", 30.0, -180.0, 180.0, 5.0, "°");

    public PlayerModelModule() {
        super("player_model", "Player Model", "Render your player model in HUD", () -> class_1802.field_8694, 0.005, 0.62, Category.VISUAL);
        backgroundSetting.setValue(false);
    }

    @Override
    public void render(class_332 drawContext, boolean preview) {
        width = 40;
        height = 70;

        if (backgroundSetting.getValue2()) {
            DrawUtil.fillRect(drawContext, 0, 0, width, height, backgroundColorSetting.getColor());
        }

        if (client.field_1724 != null) {
            // Example: slider 30 gives speed -1.5 degrees, and tan times 40 is about -1.05, so the
            // argument is about 18.95. The full ±180 range keeps the offset within about ±6.3.
            double speed = -rotation.getValue().doubleValue() / 20.0;
            float offset = (float) Math.tan(Math.toRadians(speed)) * 40.0f;

            class_490.method_2486(
                    drawContext,
                    0, 0,
                    width, height,
                    30,
                    0.0625f,
                    20.0f + offset,
                    20.0f,
                    client.field_1724
            );
        }
    }
}
