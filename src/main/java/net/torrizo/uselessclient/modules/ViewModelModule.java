/*
 * Stores per-hand offset, rotation and scale sliders for held items and applies them to a
 * class_4587 stack in applyHandTransform. The class_1268.field_5810 hand mirrors the main sliders
 * by default, or uses its own off* sliders when separateOffhand is on, and those sliders are shown
 * only then. shouldHideOffhand reports when that hand's item should be hidden.
 */
package net.torrizo.uselessclient.modules;

import java.util.function.BooleanSupplier;

import net.minecraft.class_1268;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

public class ViewModelModule extends Module {
    public final SliderSetting posX = addDoubleSetting("x", "Position X", 0, -1, 1, 0.05);
    public final SliderSetting posY = addDoubleSetting("y", "Position Y", 0, -1, 1, 0.05);
    public final SliderSetting posZ = addDoubleSetting("z", "Position Z", 0, -1, 1, 0.05);
    public final SliderSetting scale = addDoubleSetting("scale", "Item Scale", 1, 0.3, 2, 0.05, "x");
    public final SliderSetting rotX = addDoubleSetting("rot_x", "Rotation X", 0, -180, 180, 5, "°");
    public final SliderSetting rotY = addDoubleSetting("rot_y", "Rotation Y", 0, -180, 180, 5, "°");
    public final SliderSetting rotZ = addDoubleSetting("rot_z", "Rotation Z", 0, -180, 180, 5, "°");
    public final SliderSetting shieldHeight = addDoubleSetting("shield_height", "Lower Shield", 0, 0, 0.6, 0.05);
    private final BooleanSetting separateOffhand = addBooleanSetting("separate_offhand", "Separate Off Hand", false);
    private final SliderSetting offX = (SliderSetting) addDoubleSetting("off_x", "Off Hand Position X", 0, -1, 1, 0.05).visibleWhen((BooleanSupplier) this::useOffhandSettings);
    private final SliderSetting offY = (SliderSetting) addDoubleSetting("off_y", "Off Hand Position Y", 0, -1, 1, 0.05).visibleWhen((BooleanSupplier) this::useOffhandSettings);
    private final SliderSetting offZ = (SliderSetting) addDoubleSetting("off_z", "Off Hand Position Z", 0, -1, 1, 0.05).visibleWhen((BooleanSupplier) this::useOffhandSettings);
    private final SliderSetting offScale = (SliderSetting) addDoubleSetting("off_scale", "Off Hand Item Scale", 1, 0.3, 2, 0.05, "x").visibleWhen((BooleanSupplier) this::useOffhandSettings);
    private final SliderSetting offRotX = (SliderSetting) addDoubleSetting("off_rot_x", "Off Hand Rotation X", 0, -180, 180, 5, "°").visibleWhen((BooleanSupplier) this::useOffhandSettings);
    private final SliderSetting offRotY = (SliderSetting) addDoubleSetting("off_rot_y", "Off Hand Rotation Y", 0, -180, 180, 5, "°").visibleWhen((BooleanSupplier) this::useOffhandSettings);
    private final SliderSetting offRotZ = (SliderSetting) addDoubleSetting("off_rot_z", "Off Hand Rotation Z", 0, -180, 180, 5, "°").visibleWhen((BooleanSupplier) this::useOffhandSettings);
    private final BooleanSetting hideOffhand = addBooleanSetting("hide_offhand", "Hide Off Hand Item", false);
    private final ButtonSetting resetButton = addButton("reset", "Reset Positions", "Reset", this::resetSettings);

    public ViewModelModule() {
        super("viewmodel", "ViewModel", "Item Customizer: move, scale and rotate items per hand",
                () -> class_1802.field_8802, Category.VISUAL, new Category[]{Category.PVP});
    }

    private boolean useOffhandSettings() {
        return separateOffhand.getValue2();
    }

    /**
     * True only for the field_5810 hand with the hide toggle on. Any other hand is never hidden.
     */
    public boolean shouldHideOffhand(class_1268 hand) {
        return hand == class_1268.field_5810 && hideOffhand.getValue2();
    }

    public void applyHandTransform(class_4587 matrices, class_1268 hand) {
        // side is -1 for the field_5810 hand. It mirrors the X offset and the Y and Z rotations so
        // one set of sliders looks symmetric on both hands. The mirroring also applies to the
        // separate off* sliders, so a positive off X moves that item the opposite way from a
        // positive main X.
        boolean leftHand = hand == class_1268.field_5810;
        boolean useSeparateHand = leftHand && useOffhandSettings();
        float side = leftHand ? -1 : 1;
        float currentScale = useSeparateHand ? offScale.getFloatValue() : scale.getFloatValue();

        // The steps run translate, then rotate X, Y and Z, then scale, each composed onto the
        // stack. The item is therefore scaled and turned about the translated point, and the
        // offset itself is not scaled. With posX 0.2, the main hand shifts +0.2 and the off hand
        // -0.2.
        matrices.method_46416(
                (useSeparateHand ? offX.getFloatValue() : posX.getFloatValue()) * side,
                useSeparateHand ? offY.getFloatValue() : posY.getFloatValue(),
                useSeparateHand ? offZ.getFloatValue() : posZ.getFloatValue());
        matrices.method_22907(class_7833.field_40714.rotationDegrees(useSeparateHand ? offRotX.getFloatValue() : rotX.getFloatValue()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees((useSeparateHand ? offRotY.getFloatValue() : rotY.getFloatValue()) * side));
        matrices.method_22907(class_7833.field_40718.rotationDegrees((useSeparateHand ? offRotZ.getFloatValue() : rotZ.getFloatValue()) * side));
        // Scale is uniform on all three axes, within the slider's 0.3 to 2 range.
        matrices.method_22905(currentScale, currentScale, currentScale);
    }

}
