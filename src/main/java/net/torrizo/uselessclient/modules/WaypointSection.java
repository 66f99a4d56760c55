/*
 * Backs the waypoints page. buildState lists the waypoints from
 * WaypointsModule.getCurrentWaypoints with an id, appearance, coordinates and distance, and apply
 * adds, deletes or edits them by that id. Ids live only in waypointIds and are assigned on first
 * listing, so buildState must run before an id can be acted on. Edits rebuild the waypoint as a
 * new Waypoint and move its id to the new instance, which keeps the id stable for the page across
 * changes.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.class_310;

public class WaypointSection implements WebSection {
    // Stable ids handed to the web UI, keyed by waypoint instance
    private final Map<WaypointsModule.Waypoint, String> waypointIds = new IdentityHashMap<>();
    /**
     * Counter behind the ids; it is incremented before use, so the first id is "1" and ids are
     * never reused within this section.
     */
    private long nextId;
    /**
     * Cycled through by add and by the color action; a color not found here counts as index 0.
     */
    private static final int[] colorPalette = new int[]{-13664778, -43691, -11141291, -22016, -5614081, -11141121, -1};

    @Override
    public String getId() {
        return "waypoints";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public JsonObject buildState(ScreenFactory f) {
        class_310 mc = class_310.method_1551();
        WaypointsModule module = ModuleManager.getModule(WaypointsModule.class);
        JsonObject o = new JsonObject();
        JsonArray waypoints = new JsonArray();
        o.addProperty("canAdd", module != null && mc.field_1724 != null);
        if (module != null) {
            // Drops ids for waypoints no longer in module.waypoints, so the map does not keep
            // removed instances.
            this.waypointIds.keySet().removeIf(w -> !module.waypoints.contains(w));

            for (WaypointsModule.Waypoint waypoint : module.getCurrentWaypoints()) {
                JsonObject j = new JsonObject();
                j.addProperty(
                        "id", this.waypointIds.computeIfAbsent(waypoint, value -> Long.toString(this.nextId += 1L))
                );
                j.addProperty("name", waypoint.name());
                j.addProperty("color", waypoint.color());
                j.addProperty("visible", waypoint.visible());
                j.addProperty("x", waypoint.x());
                j.addProperty("y", waypoint.y());
                j.addProperty("z", waypoint.z());
                j.addProperty("dim", waypoint.dimension());
                // Rounded down to a whole number from the square root of method_5649; with no
                // player it is 0.
                j.addProperty(
                        "distance",
                        mc.field_1724 == null
                                ? 0
                                : (int)Math.sqrt(mc.field_1724.method_5649(waypoint.x(), waypoint.y(), waypoint.z()))
                );
                waypoints.add(j);
            }
        }

        o.add("waypoints", waypoints);
        return o;
    }

    @Override
    public void apply(String action, JsonObject p, ScreenFactory f) {
        WaypointsModule module = ModuleManager.getModule(WaypointsModule.class);
        class_310 mc = class_310.method_1551();
        if (module != null) {
            if (action.equals("add")) {
                if (mc.field_1724 != null) {
                    // n is one past the current count, so with 2 waypoints the new one is Waypoint
                    // 3 with colorPalette[3 % 7]; names can repeat after deletions.
                    int n = module.getCurrentWaypoints().size() + 1;
                    module.addWaypoint(
                            "Waypoint " + n,
                            mc.field_1724.method_23317(),
                            mc.field_1724.method_23318(),
                            mc.field_1724.method_23321(),
                            colorPalette[n % colorPalette.length]
                    );
                }
            } else if (p.has("id")) {
                String id = p.get("id").getAsString();
                // Only current waypoints are searched, so an id for a waypoint outside that list
                // is ignored.
                WaypointsModule.Waypoint waypoint = module.getCurrentWaypoints()
                        .stream()
                        .filter(w -> id.equals(this.waypointIds.get(w)))
                        .findFirst()
                        .orElse(null);
                if (waypoint != null) {
                    if (action.equals("delete")) {
                        module.waypoints.remove(waypoint);
                        this.waypointIds.remove(waypoint);
                        Settings.save();
                    } else {
                        String name = waypoint.name();
                        int color = waypoint.color();
                        boolean visible = waypoint.visible();
                        switch (action) {
                            case "rename":
                                String text = p.get("text").getAsString().trim();
                                if (text.isEmpty()) {
                                    return;
                                }

                                // Blank names are rejected and longer ones are cut to 32
                                // characters.
                                name = text.substring(0, Math.min(32, text.length()));
                                break;
                            case "color":
                                int index = 0;

                                // Takes the last matching palette index, then steps one forward
                                // with wrap-around: index 6 goes back to 0, and an unknown color
                                // lands on index 1.
                                for (int i = 0; i < colorPalette.length; i++) {
                                    if (colorPalette[i] == color) {
                                        index = i;
                                    }
                                }

                                color = colorPalette[(index + 1) % colorPalette.length];
                                break;
                            case "visible":
                                visible = !visible;
                                break;
                            default:
                                return;
                        }

                        WaypointsModule.Waypoint updated = new WaypointsModule.Waypoint(
                                name, waypoint.world(), waypoint.dimension(), waypoint.x(), waypoint.y(), waypoint.z(), color, visible
                        );
                        module.replaceWaypoint(waypoint, updated);
                        // The map compares by identity, so the id must move to the new instance,
                        // or the next buildState would prune it and hand out a fresh one.
                        this.waypointIds.remove(waypoint);
                        this.waypointIds.put(updated, id);
                    }
                }
            }
        }
    }
}
