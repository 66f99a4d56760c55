/*
 * A numeric setting with bounds, a step and a display suffix; values that are set or loaded are
 * clamped to min..max and snapped to a multiple of step.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

public class SliderSetting extends Setting<Double> {

    public final double min;
    public final double max;
    public final double step;
    public final String suffix;

    public SliderSetting(String key, String label, double defaultValue, double min, double max, double step) {
        this(key, label, defaultValue, min, max, step, "");
    }

    public SliderSetting(String key, String label, double defaultValue, double min, double max, double step,
            String suffix) {
        super(key, label, defaultValue);
        this.min = min;
        this.max = max;
        this.step = step;
        this.suffix = suffix;
    }

    public float getFloatValue() {
        return this.value.floatValue();
    }
    public Float get() { return getFloatValue(); }

    /** the value rounded to a whole number, for integer-only settings. */
    public int getIntValue() {
        return (int) Math.round(this.value.doubleValue());
    }
    public int getInt() { return getIntValue(); }

    @Override
    public void setValue(Double value) {
        double clamped = Math.max(this.min, Math.min(this.max, value));
        // With min 0, max 1 and step 0.25, 1.3 clamps to 1.0, and 0.6 snaps to 0.5 because 2.4
        // rounds to 2. The constructor's default skips this path.
        this.value = Math.round(clamped / this.step) * this.step;
    }

    /** value formatted for display without float noise, e.g. "0.30" instead of "0.30000001". */
    public String getDisplayValue() {
        // Decimals follow the step: a step of 1 or more prints a whole number, 0.1 up to 1 prints
        // one decimal, and smaller steps print two.
        boolean whole = this.step >= 1.0;
        String formatted = whole
                ? String.valueOf(Math.round(this.value.doubleValue()))
                : String.format(Locale.ROOT, this.step >= 0.1 ? "%.1f" : "%.2f", this.value);
        return formatted + this.suffix;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(this.value);
    }

    @Override
    public void fromJson(JsonElement json) {
        // Loaded values go through setValue, so a saved value outside the current range is clamped
        // on load.
        setValue(json.getAsDouble());
    }
}
