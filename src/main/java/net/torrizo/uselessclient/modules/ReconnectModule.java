/*
 * Works out the wait before each reconnect attempt from the settings and attemptCount, and resets
 * the count on any tick where field_1724 exists.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class ReconnectModule extends Module {
    public final BooleanSetting autoReconnect = addBooleanSetting("auto", "Auto Reconnect", false);
    public final SliderSetting delay = addDoubleSettingWithTooltip("delay", "Delay", 5.0, 1.0, 30.0, 1.0, "s");
    public final SliderSetting attempts = (SliderSetting) addDoubleSetting("attempts", "Attempts", 5.0, 1.0, 50.0, 1.0).visibleWhen(autoReconnect::getValue);
    public final BooleanSetting incrementEnabled = (BooleanSetting) addBooleanSetting("increment", "Increment Delay", true).visibleWhen(autoReconnect::getValue);
    public final SliderSetting incrementDelay = (SliderSetting) addDoubleSettingWithTooltip("increment_delay", "Increment", 5.0, 1.0, 60.0, 1.0, "s").visibleWhen(() -> autoReconnect.getValue() && incrementEnabled.getValue());
    public final SliderSetting maxDelay = (SliderSetting) addDoubleSettingWithTooltip("max_delay", "Max Delay", 60.0, 5.0, 600.0, 5.0, "s").visibleWhen(() -> autoReconnect.getValue() && incrementEnabled.getValue());

    /**
     * Public and only reset in this class; nothing here increases it.
     */
    public int attemptCount;

    @Override
    public boolean isDefaultEnabled() { return true; }

    public long getReconnectDelayMillis() {
        // With delay 5, increment 5 and max 60 s, attempt 2 gives 15000 ms and attempt 20 hits the
        // 60000 ms cap; with increment off the cap equals the value, so the plain delay is used.
        double value = delay.getValue().doubleValue() + (incrementEnabled.getValue() ? incrementDelay.getValue().doubleValue() * attemptCount : 0);
        double cap = incrementEnabled.getValue() ? maxDelay.getValue().doubleValue() : value;
        return (long) (Math.min(value, cap) * 1000);
    }

    @Override
    public void onTick() {
        if (client.field_1724 != null) attemptCount = 0;
    }

    public ReconnectModule() {
        super("reconnect", "Reconnect", "Automatically reconnect to servers", () -> class_1802.field_8634, Category.SERVER);
    }
}
