/*
 * Lists each entry of the class_304 array at class_310.method_1551().field_1690.field_1839 as
 * JSON, with its array index, translated name and display text. A "listen" action hands the
 * binding at the requested index, together with that index, to the factory's listenForKey.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;

public class KeybindsFeature implements WebSection {

    @Override
    public String getId() {
        return "keybinds";
    }

    @Override
    public JsonObject buildState(ScreenFactory factory) {
        JsonObject state = new JsonObject();
        JsonArray keys = new JsonArray();
        class_304[] bindings = class_310.method_1551().field_1690.field_1839;
        for (int i = 0; i < bindings.length; i++) {
            class_304 binding = bindings[i];
            JsonObject json = new JsonObject();
            // The id is the array position, and apply uses it to find the same binding, so ids
            // stay valid only while the array order is unchanged.
            json.addProperty("id", i);
            json.addProperty("name", class_2561.method_43471(binding.method_1431()).getString());
            json.addProperty("display", binding.method_16007().getString());
            keys.add(json);
        }
        state.add("keys", keys);
        return state;
    }

    @Override
    public void apply(String action, JsonObject data, ScreenFactory factory) {
        if (!action.equals("listen")) return;
        int id = data.get("id").getAsInt();
        class_304[] bindings = class_310.method_1551().field_1690.field_1839;
        // Out-of-range ids are ignored, for example -1 or an id equal to the array length.
        if (id < 0 || id >= bindings.length) return;
        factory.listenForKey(bindings[id], id);
    }
}
