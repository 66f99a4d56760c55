/*
 * Draws a scrollable panel of the current waypoints from WaypointsModule and turns clicks, typed
 * characters and key presses into changes to that list. Drawing and click handling share one
 * geometry: rows start at y 46, sit 32 pixels apart and shift by scrollOffset, so a click's row is
 * computed rather than stored. Rename state lives in editing and editText. commitEdit writes the
 * name back and clears editing, and it runs before closing, before another rename starts and on
 * clicks outside the rows. Color, visibility and name changes replace the whole waypoint record
 * through replaceWaypoint.
 */
package net.torrizo.uselessclient.modules;

import java.util.List;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** Waypoints screen: list, add, remove, rename, color, show/hide. */
public class WaypointScreen extends class_437 {
    /**
     * Palette that new waypoints take their color from and that color clicks cycle through.
     */
    private static final int[] colors = {0xFF2F7DF6, 0xFFFF5555, 0xFF55FF55, 0xFFFFAA00, 0xFFAA55FF, 0xFF55FFFF, 0xFFFFFFFF};
    private final @Nullable class_437 parent;
    /**
     * Waypoint being renamed, or null; the draw loop compares it with == against list entries, so
     * it must be the same instance the list holds.
     */
    private WaypointsModule.@Nullable Waypoint editing;
    private String editText = "";
    /**
     * Pixels scrolled down, kept between 0 and the overflow bound by the scroll handler and
     * subtracted from each row's y in both drawing and hit testing.
     */
    private double scrollOffset;

    public WaypointScreen(@Nullable class_437 parent) {
        super(class_2561.method_43470("Waypoints"));
        this.parent = parent;
    }

    private WaypointsModule getWaypointManager() {
        return ModuleManager.getModule(WaypointsModule.class);
    }

    @Override
    public void method_25419() {
        // Saves any pending rename before the screen is replaced, so text typed without pressing
        // Enter is kept.
        commitEdit();
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private int panelLeft() {
        // Centres a panel at most 420 wide with a 10-pixel margin; in a 300-wide window left is
        // 150 - min(210, 140) = 10 and the width is min(420, 280) = 280.
        return field_22789 / 2 - Math.min(210, field_22789 / 2 - 10);
    }

    private int panelWidth() {
        return Math.min(420, field_22789 - 20);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int left = panelLeft();
        int right = left + panelWidth();
        DrawUtil.fillRoundedRect(graphics, left, 16, panelWidth(), field_22790 - 32, 6, 0xD80B0E15);
        DrawUtil.drawString(graphics, "WAYPOINTS", left + 12, 26, 0xFFF5F7FB);
        DrawUtil.fillRoundedRect(graphics, right - 112, 21, 100, 18, 3,
                DrawUtil.isInside(mouseX, mouseY, right - 112, 21, 100, 18) ? 0xFF5B9BFF : 0xFF3B82F6);
        DrawUtil.drawCenteredString(graphics, "+ Add Here", right - 62, 26, 0xFFF5F7FB);

        List<WaypointsModule.Waypoint> list = getWaypointManager().getCurrentWaypoints();
        int start = 46;
        int end = field_22790 - 22;
        graphics.method_44379(left, start, right, end);
        int y = start - (int) scrollOffset;
        if (list.isEmpty()) {
            DrawUtil.drawCenteredString(graphics, "No waypoints in this world yet.", left + panelWidth() / 2, start + 20, 0xFF5E6779);
        }
        for (WaypointsModule.Waypoint waypoint : list) {
            // Hover highlight also needs the pointer inside the list area, so a row scrolled under
            // the header or footer is not lit.
            DrawUtil.fillRoundedRect(graphics, left + 8, y, panelWidth() - 16, 28, 4,
                    DrawUtil.isInside(mouseX, mouseY, left + 8, y, panelWidth() - 16, 28) && mouseY >= start && mouseY < end
                            ? 0xF01B2130 : 0xE0131722);
            DrawUtil.fillRoundedRect(graphics, left + 14, y + 7, 14, 14, 3, waypoint.color());
            // While renaming, the row shows the edit buffer with an underscore that toggles every
            // 500 ms.
            String label = waypoint == editing ? editText + (System.currentTimeMillis() / 500 % 2 == 0 ? "_" : "") : waypoint.name();
            DrawUtil.drawString(graphics, label, left + 36, y + 5, waypoint.visible() ? 0xFFF5F7FB : 0xFF5E6779);
            double distance = field_22787.field_1724 == null ? 0 : Math.sqrt(field_22787.field_1724.method_5649(waypoint.x(), waypoint.y(), waypoint.z()));
            DrawUtil.drawString(graphics,
                    (int) waypoint.x() + ", " + (int) waypoint.y() + ", " + (int) waypoint.z()
                            + "  ·  " + (int) distance + "m  ·  " + waypoint.dimension().replace("minecraft:", ""),
                    left + 36, y + 16, 0xFF5E6779);
            // The toggle glyph at right - 50 and the delete glyph at right - 30 sit inside the
            // click zones right - 56 to right - 36 and right - 36 onward.
            DrawUtil.drawString(graphics, waypoint.visible() ? "◉" : "○", right - 50, y + 10,
                    waypoint.visible() ? 0xFF3B82F6 : 0xFF5E6779);
            DrawUtil.drawString(graphics, "✖", right - 30, y + 10, 0xFFE5484D);
            y += 32;
        }
        graphics.method_44380();
        DrawUtil.drawCenteredString(graphics, "Click name to rename  ·  Click color to change", field_22789 / 2, field_22790 - 14,
                0xFF5E6779);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean fromMouse) {
        int left = panelLeft();
        int right = left + panelWidth();
        double x = event.comp_4798();
        double y = event.comp_4799();
        if (DrawUtil.isInside(x, y, right - 112, 21, 100, 18)) {
            if (field_22787.field_1724 != null) {
                // Name and palette slot both come from the count plus one; with 3 waypoints the
                // name is Waypoint 4 and the color is colors[4 % 7].
                int next = getWaypointManager().getCurrentWaypoints().size() + 1;
                getWaypointManager().addWaypoint("Waypoint " + next,
                        field_22787.field_1724.method_23317(), field_22787.field_1724.method_23318(), field_22787.field_1724.method_23321(), colors[next % colors.length]);
            }
            return true;
        }

        List<WaypointsModule.Waypoint> list = getWaypointManager().getCurrentWaypoints();
        // Row from screen y: with scrollOffset 40, a click at y 120 gives (120 - 46 + 40) / 32 =
        // 3.56, truncated to row 3. The 4-pixel gap below each 28-pixel row counts as that row.
        int index = (int) ((y - 46 + scrollOffset) / 32);
        // Clicks outside the list area or past the last row end any rename and are reported as
        // unhandled.
        if (y < 46 || y >= field_22790 - 22 || index < 0 || index >= list.size()) {
            commitEdit();
            return false;
        }
        WaypointsModule.Waypoint waypoint = list.get(index);
        // Zones are tested from the right edge inward, so each x falls into exactly one action.
        if (x >= right - 36) {
            // Deletion removes straight from the module's waypoints collection and then saves
            // settings, unlike the other actions, which go through replaceWaypoint.
            getWaypointManager().waypoints.remove(waypoint);
            Settings.save();
        } else if (x >= right - 56) {
            getWaypointManager().replaceWaypoint(waypoint,
                    new WaypointsModule.Waypoint(waypoint.name(), waypoint.world(), waypoint.dimension(), waypoint.x(),
                            waypoint.y(), waypoint.z(), waypoint.color(), !waypoint.visible()));
        } else if (x < left + 32) {
            // Stays 0 when the color is not in the palette, so such a waypoint moves to colors[1].
            int current = 0;
            for (int i = 0; i < colors.length; i++) {
                if (colors[i] == waypoint.color()) {
                    current = i;
                }
            }
            getWaypointManager().replaceWaypoint(waypoint,
                    new WaypointsModule.Waypoint(waypoint.name(), waypoint.world(), waypoint.dimension(), waypoint.x(),
                            waypoint.y(), waypoint.z(), colors[(current + 1) % colors.length], waypoint.visible()));
        } else {
            // Committing first saves a rename in progress on another row before this row's name
            // becomes the buffer.
            commitEdit();
            editing = waypoint;
            editText = waypoint.name();
        }
        return true;
    }

    private void commitEdit() {
        // A blank buffer drops the rename and keeps the old name.
        if (editing != null && !editText.isBlank()) {
            getWaypointManager().replaceWaypoint(editing, new WaypointsModule.Waypoint(editText.trim(), editing.world(),
                    editing.dimension(), editing.x(), editing.y(), editing.z(), editing.color(), editing.visible()));
        }
        editing = null;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        if (editing != null) {
            // Backspace on an empty buffer changes nothing but is still consumed.
            if (event.comp_4795() == GLFW.GLFW_KEY_BACKSPACE && !editText.isEmpty()) {
                editText = editText.substring(0, editText.length() - 1);
            } else if (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
                commitEdit();
            }
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public boolean method_25400(class_11905 event) {
        // Characters are appended only while renaming and up to 32; otherwise the event is
        // reported as unhandled.
        if (editing != null && editText.length() < 32) {
            editText += Character.toString(event.comp_4793());
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25401(double x, double y, double scrollX, double scrollY) {
        // Scrolls 20 pixels per unit of scrollY, limited to the rows' total height minus the
        // visible height; 10 waypoints in a 250-high window give max(0, 320 - 180) = 140.
        scrollOffset = class_3532.method_15350(scrollOffset - scrollY * 20, 0,
                Math.max(0, getWaypointManager().getCurrentWaypoints().size() * 32 - (field_22790 - 70)));
        return true;
    }
}
