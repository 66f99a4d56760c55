/*
 * Exposes two checks for other code. Fullbright holds when the module is active and either the
 * mode is Fullbright or the night vision toggle is on. Custom brightness holds when the module is
 * active in that mode.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class BrightnessModule extends Module {

    public final ChoiceSetting brightnessMode = addModeSetting("type", "Brightness Mode", "Fullbright", "Fullbright", "Custom Brightness");
    public final SliderSetting brightnessPercentage = (SliderSetting) addDoubleSetting("brightness_value", "Brightness Percentage", 300.0, 100.0, 1500.0, 25, "%").visibleWhen(()->this.brightnessMode.isSelected("Custom Brightness"));
    private final MouseBindSetting nightVisionKey = addIntSetting("night_vision", "Night Vision", -1);
    public boolean active = true;
    private boolean nightVisionToggled;

    public BrightnessModule() {
        super("brightness", "Brightness", "Adjust your Brightness Settings & Night Vision on demand", ()-> class_1802.field_8801, Category.VISUAL);
    }

    @Override
    public void onTick() {
        // consumeClick is polled once per tick, so each press flips the toggle once; the toggle
        // keeps its value while the module is off.
        if (this.nightVisionKey.consumeClick()) this.nightVisionToggled = !this.nightVisionToggled;
    }

    public boolean isFullbright() {
        // The toggle forces fullbright even in Custom Brightness mode, so both checks can be true
        // at once.
        return this.isActive() && (this.nightVisionToggled || this.brightnessMode.isSelected("Fullbright"));
    }

    public boolean isCustomBrightness() {
        return this.isActive() && this.brightnessMode.isSelected("Custom Brightness");
    }
}
