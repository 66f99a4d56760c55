/*
 * Keeps a saved list of waypoints, each tagged with a world key and dimension, plus party pings
 * that expire after a minute. onTick creates the death waypoint, handles the bound keys for adding
 * at the player's position, removing the nearest shown waypoint, opening the menu and sharing the
 * location, and purges expired pings. collectVisible picks the entries for the current world and
 * dimension for both removal and render, which draws a beam and a distance label for each, pulling
 * far ones in to 64 blocks. toJson and fromJson round-trip only the saved list.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;

import net.minecraft.class_12178;
import net.minecraft.class_12180;
import net.minecraft.class_12187;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

// Per-world waypoints, beamed up into the sky and tagged with a name so you can spot them from distance.
public class WaypointsModule extends Module implements WorldRenderDispatcher.WorldRenderable {
    /**
     * Equality compares every component, so indexOf, remove and the ping map treat identical
     * waypoints as one; the seven-argument form sets visible to true.
     */
    public record Waypoint(String name, String world, String dimension, double x, double y, double z, int color, boolean visible) {
        public Waypoint(String name, String world, String dimension, double x, double y, double z, int color) {
            this(name, world, dimension, x, y, z, color, true);
        }
    }

    /**
     * A new manual waypoint takes COLORS[n % 6], so the first (n = 1) gets the second entry and
     * the sixth wraps to the first.
     */
    private static final int[] COLORS = { 0xFF2F7DF6, 0xFFFF5555, 0xFF55FF55, 0xFFFFAA00, 0xFFAA55FF, 0xFF55FFFF };

    private final MouseBindSetting addButton = addIntSetting("add", "Add Waypoint", 66);
    private final MouseBindSetting removeButton = addIntSetting("remove", "Remove Nearest Waypoint", 78);
    private final MouseBindSetting menuButton = addIntSetting("menu", "Menu", GLFW.GLFW_KEY_M);
    private final MouseBindSetting shareButton = addIntSetting("share", "Share Location with Party", -1);
    public final BooleanSetting partyPings = addBooleanSetting("party_pings", "Show Party Location Pings", true);
    public final BooleanSetting onDeath = addBooleanSetting("death", "Create Waypoint on Death", true);
    private final BooleanSetting beam = addBooleanSetting("beam", "Show Beam", true);
    private final SliderSetting beamScale = (SliderSetting) addDoubleSettingWithTooltip("beam_scale", "Beam Scale", 1.0, 0.25, 3.0, 0.25, "x").visibleWhen(beam::isEnabled);
    private final BooleanSetting showName = addBooleanSetting("show_name", "Show Name", true);
    private final SliderSetting nameScale = (SliderSetting) addDoubleSettingWithTooltip("name_scale", "Name Scale", 1.0, 0.25, 3.0, 0.25, "x").visibleWhen(showName::isEnabled);
    private final BooleanSetting walls = addBooleanSetting("walls", "Show Through Walls", true);
    private final SliderSetting maxDistance = addDoubleSettingWithTooltip("max", "Max Distance", 5000.0, 100.0, 20000.0, 100.0, " blocks");

    /**
     * Holds waypoints of every world and dimension; readers filter by world key, and only this
     * list is written by toJson.
     */
    public final List<Waypoint> waypoints = new ArrayList<>();

    // Temporary party pings: never saved, gone 60s after being added.
    private final Map<Waypoint, Long> tempPings = new LinkedHashMap<>();
    private boolean wasDead;

    public WaypointsModule() {
        super("waypoints", "Waypoints", "Render waypoints on a map", () -> class_1802.field_23256, Category.UTILITY);
    }

    // Stable key for the current server/world so two servers can both have a "spawn" without clashing.
    public static String getWorldKey() {
        // The first available source wins: the field from method_1558, else the name from
        // method_1576 with an sp: prefix, else ? shared by every remaining case.
        class_310 mc = class_310.method_1551();
        if (mc.method_1558() != null) return mc.method_1558().field_3761;
        if (mc.method_1576() != null) return "sp:" + mc.method_1576().method_27728().method_150();
        return "?";
    }

    public void addWaypoint(String name, double x, double y, double z, int color) {
        // Reads the dimension through field_1687, so the world must be non-null; Settings.save is
        // called after each add.
        waypoints.add(new Waypoint(name, getWorldKey(), client.field_1687.method_27983().method_29177().toString(), x, y, z, color));
        Settings.save();
    }

    @Override
    public void onTick() {
        if (client.field_1724 == null) return;

        // One death waypoint on the change to dead; respawning clears the flag.
        boolean dead = client.field_1724.method_29504();
        if (dead && !wasDead && onDeath.getValue())
            addWaypoint("Death", client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(), 0xFFFF5555);
        wasDead = dead;

        if (menuButton.consumeClick()) client.method_1507(ScreenFactory.waypointsScreen(null));

        if (shareButton.consumeClick()) {
            if (!NetworkSync.isConnected()) {
                client.field_1724.method_7353(class_2561.method_43470("§9[Useless] §fUseless Network is offline"), true);
            } else {
                NetworkSync.shareLocation(client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                        client.field_1687.method_27983().method_29177().toString(), "");
            }
        }

        // Checked against the wall clock every tick, so a ping lasts until the first tick after
        // its expiry passes.
        tempPings.values().removeIf(expiry -> expiry < System.currentTimeMillis());

        if (addButton.consumeClick()) {
            // n counts saved waypoints across all worlds, so with three stored elsewhere the first
            // waypoint added here is named Waypoint 4.
            int n = waypoints.size() + 1;
            addWaypoint("Waypoint " + n, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(), COLORS[n % COLORS.length]);
            client.field_1724.method_7353(class_2561.method_43470("§9[Useless] §fWaypoint " + n + " added"), true);
        }

        if (removeButton.consumeClick()) {
            Waypoint nearest = null;
            double bestDist = Double.MAX_VALUE;
            // Only entries shown in this world and dimension compete, pings included; saved ones
            // are listed first, and the strict comparison keeps the earliest of equal distances.
            for (Waypoint w : collectVisible()) {
                double d = client.field_1724.method_5649(w.x, w.y, w.z);
                if (d < bestDist) { bestDist = d; nearest = w; }
            }
            if (nearest != null) {
                // This removes the first element equal to nearest, so of two identical waypoints
                // the earlier one goes; a party ping that is nearest goes from the pings.
                if (!waypoints.remove(nearest)) tempPings.remove(nearest);
                client.field_1724.method_7353(class_2561.method_43470("§9[Useless] §f" + nearest.name + " removed"), true);
            }
        }
    }

    public List<Waypoint> getCurrentWaypoints() {
        String wk = getWorldKey();
        // Filters by world key only, so all dimensions and hidden waypoints are returned, in an
        // unmodifiable list.
        return waypoints.stream().filter(w -> w.world.equals(wk)).toList();
    }

    public void replaceWaypoint(Waypoint old, Waypoint replacement) {
        // Replaces the first equal entry in place, keeping its position; with no match nothing
        // changes and nothing is saved.
        int i = waypoints.indexOf(old);
        if (i >= 0) { waypoints.set(i, replacement); Settings.save(); }
    }

    public void addTempPing(String name, String dimension, int x, int y, int z) {
        if (!partyPings.isEnabled()) return;
        // At most one ping per name: an older ping with that name, in any world or dimension, is
        // dropped first.
        tempPings.keySet().removeIf(w -> w.name().equals(name));
        // x and z are centred on the block but y is not: 10, 64, -3 becomes 10.5, 64.0, -2.5,
        // expiring 60 000 ms from now.
        tempPings.put(new Waypoint(name, getWorldKey(), dimension, x + 0.5, y, z + 0.5, 0xFF22D3EE), System.currentTimeMillis() + 60_000);
    }

    public List<Waypoint> getVisibleWaypoints() {
        return client.field_1687 == null ? java.util.Collections.emptyList() : collectVisible();
    }

    private List<Waypoint> collectVisible() {
        String wk = getWorldKey();
        String dim = client.field_1687.method_27983().method_29177().toString();
        // Copied into an ArrayList because Stream.toList is unmodifiable and pings are appended
        // after, in insertion order and without the visible test.
        List<Waypoint> out = new ArrayList<>(waypoints.stream().filter(w -> w.world.equals(wk) && w.dimension.equals(dim) && w.visible).toList());
        tempPings.keySet().stream().filter(w -> w.world.equals(wk) && w.dimension.equals(dim)).forEach(out::add);
        return out;
    }

    @Override
    public void render(float tickDelta) {
        class_243 camera = client.field_1724.method_5836(tickDelta);

        for (Waypoint wp : collectVisible()) {
            class_243 pos = new class_243(wp.x, wp.y, wp.z);
            double distance = camera.method_1022(pos);
            if (distance > maxDistance.getValue().doubleValue()) continue;

            // Beyond 64 blocks the marker is drawn 64 blocks away along the line of sight, at fixed scale.
            double renderDistance = 64.0;
            boolean clampActive = distance > renderDistance;
            // For a waypoint 200 blocks away the unit direction times 64 is added to the camera,
            // so the marker keeps its bearing at 64 blocks.
            class_243 renderPos = clampActive
                    ? camera.method_1019(pos.method_1020(camera).method_1029().method_1021(renderDistance))
                    : pos;
            // Unclamped markers scale with distance: 32 blocks gives 2.0 and 4 blocks gives
            // max(0.5, 0.25) = 0.5; clamped ones use 1.0.
            double nameScale = clampActive ? 1.0 : Math.max(0.5, distance / 16.0);

            if (beam.isEnabled()) {
                // The beam runs from one block below the marker to 40 × scale above, width 3 ×
                // scale; masking with 0x80FFFFFF and or-ing 0x80000000 sets alpha to exactly 0x80,
                // so 0xFF2F7DF6 becomes 0x802F7DF6.
                class_12178 beamElem = class_12180
                        .method_75546(
                                new class_243(renderPos.field_1352, renderPos.field_1351 - 1, renderPos.field_1350),
                                new class_243(renderPos.field_1352, renderPos.field_1351 + 40 * beamScale.getValue().doubleValue(), renderPos.field_1350),
                                (wp.color & 0x80FFFFFF) | 0x80000000, (float)(3.0 * beamScale.getValue().doubleValue()));
                if (walls.isEnabled()) beamElem.method_75533();
            }

            if (showName.isEnabled()) {
                // Size is 0.32 × 2 × distance scale × setting, so at 32 blocks with setting 1 it
                // is 1.28 and any clamped label is 0.64; the shown distance is truncated to whole
                // metres.
                class_12178 label = class_12180.method_75551(
                        wp.name + " (" + (int) distance + "m)",
                        renderPos.method_1031(0, 1.2, 0),
                        new class_12187
                                .class_12188(wp.color | 0xFF000000, (float)(0.32 * nameScale * 2.0 * this.nameScale.getValue().doubleValue()), OptionalDouble.empty()));
                if (walls.isEnabled()) label.method_75533();
            }
        }
    }

    @Override
    public com.google.gson.JsonObject toJson() {
        // Pings are never written, and the dimension goes under the key dim.
        com.google.gson.JsonObject json = super.toJson();
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (Waypoint w : waypoints) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("name", w.name); o.addProperty("world", w.world); o.addProperty("dim", w.dimension);
            o.addProperty("x", w.x); o.addProperty("y", w.y); o.addProperty("z", w.z); o.addProperty("color", w.color);
            o.addProperty("visible", w.visible);
            list.add(o);
        }
        json.add("waypoints", list);
        return json;
    }

    @Override
    public void fromJson(com.google.gson.JsonObject json) {
        super.fromJson(json);
        // Clearing first makes a load replace the list. A missing visible key reads as true; any
        // other missing key leaves get returning null, so the load throws.
        waypoints.clear();
        if (json.has("waypoints")) for (com.google.gson.JsonElement e : json.getAsJsonArray("waypoints")) {
            com.google.gson.JsonObject o = e.getAsJsonObject();
            waypoints.add(new Waypoint(o.get("name").getAsString(), o.get("world").getAsString(), o.get("dim").getAsString(),
                    o.get("x").getAsDouble(), o.get("y").getAsDouble(), o.get("z").getAsDouble(), o.get("color").getAsInt(),
                    !o.has("visible") || o.get("visible").getAsBoolean()));
        }
    }
}
