/*
 * Stores an on/off setting value. Several read accessors all return the same field, toggle inverts
 * it, and the value is saved as a bare JSON boolean.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** Bool-Schalter. */
public class BooleanSetting extends Setting<Boolean> {

    public BooleanSetting(String key, String label, boolean default_) {
        super(key, label, default_);
    }

    public boolean getValue2() {
        return value;
    }
    public boolean get() { return value; }
    public boolean isEnabled() { return value; }
    public boolean isOn() { return value; }

    public void toggle() {
        value = !value;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    @Override
    public void fromJson(JsonElement element) {
        // A JSON object or array throws here; Module.fromJson catches that, and the setting keeps
        // its old value.
        value = element.getAsBoolean();
    }
}
