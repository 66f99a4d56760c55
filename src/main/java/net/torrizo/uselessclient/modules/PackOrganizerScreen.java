/*
 * Edits a working copy of the enabled pack order (activeOrder) taken from the manager returned by
 * field_22787.method_1520, and writes it back only when method_25419 runs with changed set. Both
 * columns are rebuilt from the manager and activeOrder on every draw, click and scroll; the active
 * column lists activeOrder in reverse, so its last element is shown first. Drawing and click
 * handling walk the same lists with the same 14-unit group headers and 34-unit row pitch, so their
 * offsets must stay in step. Clicks add, remove or swap ids in activeOrder and set changed.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

/**
 * Two-column layout: available packs on the left, activated packs on the right.
 * The top active entry has the highest priority. Changes are applied on Done.
 * Available packs are grouped by their folder below "file/".
 */
public class PackOrganizerScreen extends class_437 {

    /**
     * Screen restored in method_25419; may be null.
     */
    private final @Nullable class_437 parent;

    /**
     * Created in method_25426; matchesSearch reads it, so neither pack list can be built before
     * that.
     */
    private class_342 searchBox;
    /**
     * Pack ids in the manager's method_29210 order; the last element is displayed first, as the
     * top priority.
     */
    private final List<String> activeOrder = new ArrayList<>();
    /**
     * Pixel offset subtracted from the active column's top; clamped in method_25401.
     */
    private double activeScroll;
    private double availableScroll;
    /**
     * Set by any add, remove or arrow click; without it method_25419 writes nothing back.
     */
    private boolean changed;

    public PackOrganizerScreen(@Nullable class_437 parent) {
        super(class_2561.method_43470("Pack Organizer"));
        this.parent = parent;
    }

    private class_3283 getPackManager() {
        return field_22787.method_1520();
    }

    @Override
    protected void method_25426() {
        // Filled only when empty, so running method_25426 again keeps unsaved edits; method_14445
        // is called on the manager before its method_29210 ids are copied.
        if (activeOrder.isEmpty()) {
            getPackManager().method_14445();
            activeOrder.addAll(getPackManager().method_29210());
        }
        searchBox = new class_342(field_22793, 30, 34, 200, 14, class_2561.method_43470("Search"));
        searchBox.method_1858(false);
        searchBox.method_47404(class_2561.method_43470("Search packs..."));
        method_37063(searchBox);

        method_37063(new ActionButton(field_22789 - 250, 28, 110, 20, "Open Pack Folder", false,
                () -> class_156.method_668().method_60932(field_22787.method_1479())));
        method_37063(new ActionButton(field_22789 - 134, 28, 110, 20, "Done", true, this::method_25419));
    }

    @Override
    public void method_25419() {
        // Pushes activeOrder into the manager with method_14447, then calls the field_1690 methods
        // and method_1521, all before returning to parent.
        if (changed) {
            getPackManager().method_14447(activeOrder);
            field_22787.field_1690.method_49598(getPackManager());
            field_22787.field_1690.method_1640();
            field_22787.method_1521();
        }
        field_22787.method_1507(parent);
    }

    // ======================================================================
    // Data

    /** Source group of a pack ("file/<name>/..."), otherwise "". */
    private String getPackSource(class_3288 pack) {
        // "file/Folder/pack.zip" gives "Folder"; "file/pack.zip" has no slash and "file//x" has
        // one at index 0, so both give "".
        String id = pack.method_14463();
        if (id.startsWith("file/")) {
            String remaining = id.substring(5);
            int slash = remaining.indexOf('/');
            if (slash > 0) {
                return remaining.substring(0, slash);
            }
        }
        return "";
    }

    private boolean matchesSearch(class_3288 pack) {
        // Case-insensitive with Locale.ROOT; an empty query matches every pack, otherwise the
        // display text or the id must contain it.
        String query = searchBox.method_1882().toLowerCase(Locale.ROOT);
        return query.isEmpty()
                || pack.method_14457().getString().toLowerCase(Locale.ROOT).contains(query)
                || pack.method_14463().toLowerCase(Locale.ROOT).contains(query);
    }

    private List<class_3288> getAvailablePacks() {
        List<class_3288> packs = new ArrayList<>();
        for (class_3288 pack : getPackManager().method_14441()) {
            // Packs already in activeOrder are left out, so a pack appears in exactly one column.
            if (!activeOrder.contains(pack.method_14463()) && matchesSearch(pack)) {
                packs.add(pack);
            }
        }
        // Groups sort case-insensitively, with a case-sensitive tie-break so "Abc" and "abc" stay
        // separate blocks, then by display text. Packs with no group ("") sort first.
        packs.sort(Comparator.comparing(this::getPackSource, String.CASE_INSENSITIVE_ORDER).thenComparing(this::getPackSource)
                .thenComparing(pack -> pack.method_14457().getString(), String.CASE_INSENSITIVE_ORDER));
        return packs;
    }

    private List<class_3288> getActivePacks() {
        List<class_3288> packs = new ArrayList<>();
        /** Displayed top = highest priority = last element of the selected list. */
        for (int i = activeOrder.size() - 1; i >= 0; i--) {
            // Ids the manager returns null for are skipped in the display but stay in activeOrder.
            class_3288 pack = getPackManager().method_14449(activeOrder.get(i));
            if (pack != null && matchesSearch(pack)) {
                packs.add(pack);
            }
        }
        return packs;
    }

    // ======================================================================
    // Rendering

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float tickDelta) {
        // The background is drawn before super so the search box and buttons appear on top.
        DrawUtil.fillRoundedRect(graphics, 20, 10, field_22789 - 40, field_22790 - 20, 6, 0xD80B0E15);
        DrawUtil.drawString(graphics, "PACK ORGANIZER", 30, 16, 0xFFF5F7FB);
        DrawUtil.fillRoundedRect(graphics, 24, 30, 214, 20, 4, 0xE0131722);
        super.method_25394(graphics, mouseX, mouseY, tickDelta);

        // With field_22789 = 470 each column is 200 wide: the left at 30, the right at 240,
        // leaving a 10 gap.
        int columnWidth = (field_22789 - 70) / 2;
        drawPackList(graphics, "AVAILABLE", getAvailablePacks(), 30, columnWidth, availableScroll, mouseX, mouseY, false);
        drawPackList(graphics, "ACTIVE", getActivePacks(), 40 + columnWidth, columnWidth, activeScroll, mouseX, mouseY, true);
    }

    private void drawPackList(class_332 graphics, String title, List<class_3288> packs, int x, int width,
                              double scroll, int mouseX, int mouseY, boolean active) {
        int headerY = 60;
        DrawUtil.drawString(graphics, title + (active ? " (top = highest priority)" : ""), x, headerY, 0xFF9AA3B5);
        // List top 74, the same listY the click handler uses.
        int listY = headerY + 14;
        // Clips rows to the list area from listY down to 30 above field_22790; released by
        // method_44380 at the end.
        graphics.method_44379(x, listY, x + width, listY + field_22790 - 30 - listY);
        int currentY = listY - (int) scroll;
        // Starting from null makes the first non-empty group always get a header.
        String currentGroup = null;

        for (class_3288 pack : packs) {
            String group = getPackSource(pack);
            // Headers appear only in the left column and only for named groups; each one pushes
            // the row down 14. The sort keeps groups contiguous, so each header appears once.
            if (!active && !group.equals(currentGroup) && !group.isEmpty()) {
                DrawUtil.drawString(graphics, "▸ " + group, x + 2, currentY + 2, 0xFF3B82F6);
                currentY += 14;
            }
            currentGroup = group;

            // Rows are 30 high with a 34 pitch.
            DrawUtil.fillRoundedRect(graphics, x, currentY, width, 30, 4,
                    DrawUtil.isInside(mouseX, mouseY, x, currentY, width, 30) ? 0xF01B2130 : 0xE0131722);
            DrawUtil.drawString(graphics, field_22793.method_27523(pack.method_14457().getString(), width - 50), x + 8, currentY + 5, 0xFFF5F7FB);
            DrawUtil.drawString(graphics, field_22793.method_27523(pack.method_14459().getString(), width - 50), x + 8, currentY + 17, 0xFF5E6779);

            // Button: active list entry is removed, available is added; up/down
            if (active && !pack.method_14464()) {
                DrawUtil.drawString(graphics, "▲", x + width - 30, currentY + 5, 0xFF9AA3B5);
                DrawUtil.drawString(graphics, "▼", x + width - 30, currentY + 17, 0xFF9AA3B5);
            }
            DrawUtil.drawString(graphics, active ? (pack.method_14464() ? "" : "−") : "+",
                    x + width - 12, currentY + 11, 0xFF3B82F6);
            currentY += 34;
        }
        graphics.method_44380();
    }

    // ======================================================================
    // Input

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Widgets get the click first, so the search box and buttons win over the lists.
        if (super.method_25402(event, doubleClick)) {
            return true;
        }
        int columnWidth = (field_22789 - 70) / 2;
        int listY = 74;
        // Rows outside the list's clip are not shown, so a click there hits none.
        if (event.comp_4799() < listY || event.comp_4799() >= field_22790 - 30) {
            return false;
        }
        // The column is chosen by x alone, split at the right column's left edge.
        boolean rightColumn = event.comp_4798() >= 40 + columnWidth;
        int x = rightColumn ? 40 + columnWidth : 30;
        List<class_3288> packs = rightColumn ? getActivePacks() : getAvailablePacks();
        // Uses the same scroll offset the draw used, so the computed rows match the visible ones.
        int currentY = listY - (int) (rightColumn ? activeScroll : availableScroll);
        String currentGroup = null;

        for (class_3288 pack : packs) {
            String group = getPackSource(pack);
            // Adds the same 14-unit header offset as drawPackList, so rows after a header still
            // line up.
            if (!rightColumn && !group.equals(currentGroup) && !group.isEmpty()) {
                currentY += 14;
            }
            currentGroup = group;
            // The 4-unit gap between rows falls through to the next iteration and hits nothing.
            if (event.comp_4799() >= currentY && event.comp_4799() < currentY + 30 && event.comp_4798() >= x && event.comp_4798() < x + columnWidth) {
                if (rightColumn && !pack.method_14464()) {
                    int index = activeOrder.indexOf(pack.method_14463());
                    // The arrow zone runs from 34 to 20 units before the column's right edge,
                    // around the arrows drawn at width - 30.
                    if (event.comp_4798() >= x + columnWidth - 34 && event.comp_4798() < x + columnWidth - 20) {
                        /** Up/down button: swap with neighbor in the selected list. */
                        int neighbor = event.comp_4799() < currentY + 15 ? index + 1 : index - 1;
                        // The upper half moves toward the end of activeOrder, i.e. up on screen:
                        // with [a, b, c] shown as c, b, a, ▲ on b swaps indexes 1 and 2, giving
                        // [a, c, b] with b on top. No swap happens at either end or when the
                        // neighbor's method_14465 is true.
                        if (neighbor >= 0 && neighbor < activeOrder.size()
                                && !getPackManager().method_14449(activeOrder.get(neighbor)).method_14465()) {
                            activeOrder.set(index, activeOrder.get(neighbor));
                            activeOrder.set(neighbor, pack.method_14463());
                        }
                    } else {
                        // A click anywhere else on an active row removes it, sending it back to
                        // the left column.
                        activeOrder.remove(pack.method_14463());
                    }
                    changed = true;
                } else if (!rightColumn) {
                    // Appending puts the pack at the highest priority, at the top of the active
                    // column.
                    activeOrder.add(pack.method_14463());
                    changed = true;
                }
                // The click is consumed even for method_14464 rows that change nothing.
                return true;
            }
            currentY += 34;
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX >= 40 + (field_22789 - 70) / 2) {
            // Each scroll step moves 20 units, clamped from 0 to rows × 34 - 100 (10 active rows
            // give 240), so short lists do not scroll. The available column uses 48 per row
            // instead.
            activeScroll = class_3532.method_15350(activeScroll - scrollY * 20, 0, Math.max(0, getActivePacks().size() * 34 - 100));
        } else {
            availableScroll = class_3532.method_15350(availableScroll - scrollY * 20, 0, Math.max(0, getAvailablePacks().size() * 48 - 100));
        }
        // Scroll events are always consumed, whichever column they land in.
        return true;
    }
}
