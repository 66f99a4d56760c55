/*
 * Labels each class_1541 entity in the client world with its remaining method_6969 time in
 * seconds, drawn above it every frame. The label color follows the time left unless the colored
 * toggle is off; then the static color is used, and that setting is visible only in that case. The
 * decimals slider sets how many digits follow the point.
 */
package net.torrizo.uselessclient.modules;

import java.util.Locale;
import java.util.OptionalDouble;
import java.util.function.BooleanSupplier;

import net.minecraft.class_12180;
import net.minecraft.class_12187;
import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3532;

public class TntTimerModule extends Module implements WorldRenderDispatcher.WorldRenderable {

    private final BooleanSetting colored =
            addBooleanSetting("colored", "Color by Time Left", true);
    private final ColorSetting staticColor =
            (ColorSetting) addColorSetting("static_color", "Static Color", 0xFFFFFFFF)
                    .visibleWhen((BooleanSupplier) () -> !colored.getValue2());
    private final SliderSetting decimals =
            addDoubleSetting("decimals", "Decimal Points", 1, 0, 2, 1);

    public TntTimerModule() {
        super("tnt_timer", "TNT Timer", "Adds a timer to your TNT explosions",
                () -> class_1802.field_8626, Category.VISUAL, new Category[]{Category.UTILITY});
    }

    @Override
    public void render(float tickDelta) {
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!(entity instanceof class_1541 tnt)) continue;

            // fuse smoothed with the frame interpolation, in seconds
            float seconds = Math.max(0, tnt.method_6969() - tickDelta) / 20.0F;
            // There are three bands: above 2.5 s, above 1.0 s up to 2.5 s, and 1.0 s or less. A
            // value of 50 at tickDelta 0 is exactly 2.5 s and falls in the middle band.
            int color = !colored.getValue2() ? staticColor.getColor()
                    : seconds > 2.5F ? 0xFF55FF55
                    : seconds > 1.0F ? 0xFFFFAA00
                    : 0xFFFF5555;

            // The label anchor is 1.4 above the interpolated entity position.
            class_243 pos = new class_243(
                    class_3532.method_16436(tickDelta, entity.field_6014, entity.method_23317()),
                    class_3532.method_16436(tickDelta, entity.field_6036, entity.method_23318()) + 1.4,
                    class_3532.method_16436(tickDelta, entity.field_5969, entity.method_23321()));
            // The pattern is built from the slider, so 0 gives "%.0fs" and 1.5 s shows as "2s".
            // Locale.ROOT keeps the decimal separator a dot in every locale.
            class_12180.method_75551(
                    String.format(Locale.ROOT, "%." + decimals.getIntValue() + "fs", seconds),
                    pos, new class_12187.class_12188(color, 0.6F, OptionalDouble.empty()));
        }
    }
}
