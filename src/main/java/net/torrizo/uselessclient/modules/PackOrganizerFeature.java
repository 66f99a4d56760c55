/*
 * Lets the page edit a draft of the ordered list of enabled pack ids taken from the class_3283
 * manager, keeping one draft per ScreenFactory, and later writes that draft back. buildState
 * creates a draft only when the factory's active page is this section or a draft already exists.
 * While the draft is unchanged, each build refills it from the manager so outside changes show up;
 * once edited, it is kept as is. apply edits the draft for add, remove, up, down and refresh.
 * applyChanges pushes the names to the manager and options, then reloads the draft from the
 * manager.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_3288;

public class PackOrganizerFeature implements WebSection {

    /**
     * Names are in the manager's order from method_29210. Any edit sets changed, and applyChanges
     * clears it.
     */
    static class PackState {
        final List<String> names = new ArrayList<>();
        boolean changed;
    }

    /**
     * Weak keys let a factory's draft be dropped once nothing else references that factory.
     */
    private final WeakHashMap<ScreenFactory, PackState> states = new WeakHashMap<>();

    @Override
    public String getId() {
        return "pack-organizer";
    }

    private PackState stateFor(ScreenFactory factory) {
        // The first call for a factory calls method_14445 on the manager before copying the names.
        // Later calls reuse the existing draft.
        return states.computeIfAbsent(factory, key -> {
            class_3283 manager = class_310.method_1551().method_1520();
            manager.method_14445();
            PackState state = new PackState();
            state.names.addAll(manager.method_29210());
            return state;
        });
    }

    @Override
    public JsonObject buildState(ScreenFactory factory) {
        JsonObject state = new JsonObject();
        JsonArray available = new JsonArray();
        JsonArray active = new JsonArray();
        // Factories not showing this page get empty lists and no draft is created.
        boolean relevant = factory.isActivePage(getId()) || states.containsKey(factory);
        if (!relevant) {
            state.add("available", available);
            state.add("active", active);
            return state;
        }
        PackState data = stateFor(factory);
        class_3283 manager = class_310.method_1551().method_1520();
        // An unedited draft is refilled so it follows the manager. An edited one is left alone.
        if (!data.changed) {
            data.names.clear();
            data.names.addAll(manager.method_29210());
        }
        // Available packs are those whose id is not in the draft, sorted case-insensitively by
        // folder plus display name. For example, "file/A/x.zip" named "Zed" sorts as "AZed", which
        // comes before a root pack named "Big".
        manager.method_14441().stream()
                .filter(profile -> !data.names.contains(profile.method_14463()))
                .sorted(Comparator.comparing(profile -> folderOf(profile) + profile.method_14457().getString(), String.CASE_INSENSITIVE_ORDER))
                .forEach(profile -> available.add(packToJson(profile)));
        // Listed from the last enabled pack to the first.
        for (int i = data.names.size() - 1; i >= 0; i--) {
            // Ids the manager no longer knows are skipped.
            class_3288 profile = manager.method_14449(data.names.get(i));
            if (profile != null) active.add(packToJson(profile));
        }
        state.add("available", available);
        state.add("active", active);
        state.addProperty("changed", data.changed);
        return state;
    }

    /**
     * Returns the first directory under "file/", for example "file/packs/x.zip" gives "packs".
     * "file/x.zip", "file//x" and ids without the prefix give "".
     */
    private static String folderOf(class_3288 profile) {
        String name = profile.method_14463();
        if (!name.startsWith("file/")) return "";
        String rest = name.substring(5);
        int slash = rest.indexOf('/');
        return slash > 0 ? rest.substring(0, slash) : "";
    }

    private static JsonObject packToJson(class_3288 profile) {
        JsonObject json = new JsonObject();
        json.addProperty("id", profile.method_14463());
        json.addProperty("name", profile.method_14457().getString());
        json.addProperty("desc", profile.method_14459().getString());
        json.addProperty("folder", folderOf(profile));
        json.addProperty("required", profile.method_14464());
        json.addProperty("fixed", profile.method_14465());
        return json;
    }

    /**
     * Does nothing without an edited draft. The draft is reloaded from the manager after writing,
     * so it reflects what the manager actually holds.
     */
    public void applyChanges(ScreenFactory factory) {
        PackState data = states.get(factory);
        if (data == null || !data.changed) return;
        class_310 client = class_310.method_1551();
        class_3283 manager = client.method_1520();
        manager.method_14447(data.names);
        client.field_1690.method_49598(manager);
        client.field_1690.method_1640();
        data.changed = false;
        data.names.clear();
        data.names.addAll(manager.method_29210());
        client.method_1521();
    }

    @Override
    public void apply(String action, JsonObject data, ScreenFactory factory) {
        class_310 client = class_310.method_1551();
        class_3283 manager = client.method_1520();
        // "folder", "apply" and "done" are handled before stateFor, so they never create a draft.
        if (action.equals("folder")) {
            class_156.method_668().method_60932(client.method_1479());
            return;
        }
        if (action.equals("apply") || action.equals("done")) {
            applyChanges(factory);
            // "done" also calls method_25419 on the factory after applying.
            if (action.equals("done")) factory.method_25419();
            return;
        }
        PackState state = stateFor(factory);
        if (action.equals("refresh")) {
            manager.method_14445();
            // Drops ids that disappeared after the rescan, without touching the changed flag.
            state.names.removeIf(name -> manager.method_14449(name) == null);
            return;
        }
        String name = data.has("id") ? data.get("id").getAsString() : "";
        class_3288 profile = manager.method_14449(name);
        // A missing or unknown id makes the action a no-op.
        if (profile == null) return;
        int index = state.names.indexOf(name);
        switch (action) {
            case "add" -> {
                if (index < 0) {
                    state.names.add(name);
                    state.changed = true;
                }
            }
            case "remove" -> {
                // Packs reported as "required" cannot be removed.
                if (index >= 0 && !profile.method_14464()) {
                    state.names.remove(index);
                    state.changed = true;
                }
            }
            case "up", "down" -> {
                // "up" swaps with the next index because the active list is shown reversed. For
                // example, draft [a, b, c] shows c, b, a, and "up" on a gives [b, a, c], which
                // shows c, a, b.
                int swap = index + (action.equals("up") ? 1 : -1);
                if (index >= 0 && swap >= 0 && swap < state.names.size()
                        && !profile.method_14465() && !profile.method_14464()) {
                    class_3288 other = manager.method_14449(state.names.get(swap));
                    if (other != null && !other.method_14465()) {
                        Collections.swap(state.names, index, swap);
                        state.changed = true;
                    }
                }
            }
            default -> {}
        }
    }
}
