/*
 * A string setting limited to a fixed list of options; it can be cycled with wrap-around and is
 * saved as a plain JSON string.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;

public class ChoiceSetting extends Setting<String> {

    public final String[] options;

    public ChoiceSetting(String key, String label, String defaultValue, String... options) {
        super(key, label, defaultValue);
        this.options = options;
    }

    public boolean isSelected(String option) {
        return this.value.equals(option);
    }
    public boolean is(String option) { return isSelected(option); }
    public String getSelected() { return getValue(); }

    public int getIndex() {
        // A value that is not among the options gives index 0, so cycling from an unknown value
        // starts at the first option.
        return Math.max(0, Arrays.asList(this.options).indexOf(this.value));
    }

    /** steps forward/backward through the options, wrapping around. */
    public void cycle(int direction) {
        // floorMod keeps backward steps in range: with three options, index 0 and direction -1
        // give index 2.
        int index = Math.floorMod(getIndex() + direction, this.options.length);
        this.value = this.options[index];
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(this.value);
    }

    @Override
    public void fromJson(JsonElement json) {
        String loaded = json.getAsString();
        // A loaded string that is not an option is ignored, and the current value stays.
        if (Arrays.asList(this.options).contains(loaded)) {
            this.value = loaded;
        }
    }
}
