/*
 * Exposes FontManager's presets and tweaks to the page as on/off lists, plus its busy flag and
 * status text, and forwards preset and tweak actions back to FontManager.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class PvpPackSection implements WebSection {
    @Override
    public String getId() {
        return "pvp-packs";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public JsonObject buildState(ScreenFactory f) {
        JsonObject o = new JsonObject();
        JsonArray presets = new JsonArray();
        JsonArray tweaks = new JsonArray();

        for (FontManager.PvpPreset p : FontManager.presets) {
            JsonObject j = new JsonObject();
            j.addProperty("name", p.name());
            j.addProperty("desc", p.description());
            // A preset is on when its name equals FontManager.activePresetId(), so names act as
            // preset ids.
            j.addProperty("on", p.name().equals(FontManager.activePresetId()));
            presets.add(j);
        }

        for (FontManager.PvpTweak t : FontManager.tweaks) {
            JsonObject j = new JsonObject();
            j.addProperty("id", t.id());
            j.addProperty("name", t.name());
            j.addProperty("desc", t.description());
            j.addProperty("on", FontManager.isTweakEnabled(t.id()));
            tweaks.add(j);
        }

        o.add("presets", presets);
        o.add("tweaks", tweaks);
        o.addProperty("busy", FontManager.busy);
        o.addProperty("status", FontManager.statusText);
        return o;
    }

    @Override
    public void apply(String action, JsonObject p, ScreenFactory f) {
        // While FontManager.busy is set, every action is dropped, not queued; ids that match no
        // preset name or tweak id are ignored too.
        if (!FontManager.busy) {
            String id = p.has("id") ? p.get("id").getAsString() : "";
            if (action.equals("preset")) {
                // Presets are found by name and tweaks by id; the first matching preset is
                // applied.
                FontManager.presets.stream().filter(pr -> pr.name().equals(id)).findFirst().ifPresent(FontManager::applyPreset);
            }

            if (action.equals("tweak") && FontManager.tweaks.stream().anyMatch(t -> t.id().equals(id))) {
                FontManager.toggleTweak(id);
            }
        }
    }
}
