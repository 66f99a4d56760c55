/*
 * A free-text setting whose value is saved as a JSON string and read back with getAsString, so a
 * loaded number or boolean becomes its text form.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class TextSetting extends Setting<String> {

    public final int maxLength;

    public TextSetting(String key, String label, String defaultValue, int maxLength) {
        super(key, label, defaultValue);
        this.maxLength = maxLength;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(this.value);
    }

    @Override
    public void fromJson(JsonElement json) {
        this.value = json.getAsString();
    }
}
