/*
 * Holds an ARGB color plus a chroma flag. getColor returns either the stored color or a
 * time-cycled one that keeps the stored alpha. The JSON form is an object with both fields, and a
 * bare number is also accepted on load.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** ARGB-Farbe mit Regenbogen-Schalter.
 *  Der Wert samt Regenbogen-Stellung wird gespeichert; eine nackte Zahl
 *  statt des Objekts wird ebenfalls gelesen. */
public class ColorSetting extends Setting<Integer> {

    public boolean chroma;

    public ColorSetting(String key, String label, int argb_default) {
        super(key, label, argb_default);
    }

    /** Anzuzeigende Farbe – im Regenbogen-Modus zyklisch, sonst der gespeicherte Wert. */
    public int getColor() {
        if (!chroma) return value;
        // The hue repeats every 4000 ms: a clock value ending in 1000 ms gives 1000 / 4000 = 0.25.
        float hue = System.currentTimeMillis() % 4000L / 4000f;
        // Only the low 24 bits of the class_3532.method_15369 result are used; the top byte is the
        // stored alpha.
        return (value & 0xFF000000) | (net.minecraft.class_3532.method_15369(hue, 0.8f, 1f) & 0xFFFFFF);
    }
    public int getValue2() { return getColor(); }

    /** Alpha-Anteil (0-255). */
    public int getAlpha() {
        // The top byte is shifted down first, so 0x80FF0000 gives 128.
        return value >>> 24 & 0xFF;
    }

    @Override
    public void resetToDefault() {
        super.resetToDefault();
        // The flag is not part of the base default value, so it is cleared here as well.
        chroma = false;
    }

    @Override
    public JsonElement toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("argb", value);
        object.addProperty("chroma", chroma);
        return object;
    }

    @Override
    public void fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            // A missing "argb" or "chroma" key makes get return null and throws; Module.fromJson
            // catches it.
            value = json.getAsJsonObject().get("argb").getAsInt();
            chroma = json.getAsJsonObject().get("chroma").getAsBoolean();
        } else {
            // The bare-number form sets only the color; chroma keeps its current value.
            value = json.getAsInt();
        }
    }
}
