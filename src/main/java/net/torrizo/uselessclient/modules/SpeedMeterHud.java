/*
 * Measures player speed once per tick from the position change since the previous tick and shows
 * it in a box, in m/s, km/h or bps. onTick stores the speed in blocks per second, and render
 * converts it only for km/h.
 */
package net.torrizo.uselessclient.modules;

import java.util.Locale;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class SpeedMeterHud extends HudModule {
    private final ChoiceSetting unit = addModeSetting("unit", "Unit", "m/s", "m/s", "km/h", "bps");
    private final BooleanSetting vertical = addBooleanSetting("vertical", "Include Vertical", false);

    /**
     * Latest speed in blocks per second, written by onTick and read by render.
     */
    private double speed;

    public SpeedMeterHud() {
        super("speed_meter", "Speed Meter", "Show your current velocity", () -> class_1802.field_8479, 0.005, 0.3, Category.UTILITY);
    }

    @Override
    public void onTick() {
        if (client.field_1724 == null) {
            return;
        }
        // Current position minus the stored previous-tick field, per axis.
        double dx = client.field_1724.method_23317() - client.field_1724.field_6014;
        double dz = client.field_1724.method_23321() - client.field_1724.field_5969;
        // The vertical term is zero unless "Include Vertical" is on, so falling or jumping does
        // not count by default.
        double dy = vertical.getValue() ? client.field_1724.method_23318() - client.field_1724.field_6036 : 0.0;
        // Distance per tick times 20 ticks per second
        speed = Math.sqrt(dx * dx + dy * dy + dz * dz) * 20;
    }

    @Override
    public void render(class_332 context, boolean hovered) {
        // Only km/h is scaled, by 3.6, so m/s and bps show the same number. 0.28 blocks per tick
        // is 5.60 m/s, or 20.16 km/h.
        double value = unit.isSelected("km/h") ? speed * 3.6 : speed;
        drawBoxedText(context, String.format(Locale.ROOT, "%.2f %s", value, unit.getValue()));
    }
}
