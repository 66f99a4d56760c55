/*
 * Inventory and hotbar helpers called from other code. onPickup feeds the pickups list and
 * renderPickups both draws and prunes it, so entries expire only while it is rendered.
 * renderItemOverlay draws a rarity border and small durability text on a slot, and matchesSearch
 * tests a stack against searchQuery, which is set from outside.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7923;

public class InventoryModule extends Module {
    public final BooleanSetting pickupNotifications = addBooleanSetting("pickup_names", "Item Pickup Notifications", true);
    public final SliderSetting removalDelay = (SliderSetting) addDoubleSettingWithTooltip("pickup_removal", "Removal Delay", 3.0, 1.0, 10.0, 0.5, "s").visibleWhen(pickupNotifications::getValue);
    public final SliderSetting fadeOutDuration = (SliderSetting) addDoubleSettingWithTooltip("pickup_fade", "Fade-Out Duration", 0.5, 0.1, 2.0, 0.1, "s").visibleWhen(pickupNotifications::getValue);

    public final BooleanSetting durabilityText = addBooleanSetting("durability_hotbar", "Durability Text in Hotbar", true);
    public final BooleanSetting rarityBorder = addBooleanSetting("rarity_border", "Rarity Border in Hotbar", true);
    public final BooleanSetting searchBar = addBooleanSetting("search", "Inventory Search Bar", true);
    public final ColorSetting searchHighlight = (ColorSetting) addColorSetting("search_highlight", "Search Highlight Color", 0xFF2F7DF6).visibleWhen(searchBar::getValue);
    public final BooleanSetting resetSearchBetweenScreens = (BooleanSetting) addBooleanSetting("reset_search", "Reset Search Between Screens", true).visibleWhen(searchBar::getValue);

    /**
     * timestamp is the last pickup time of this name, in milliseconds.
     */
    record PickupEntry(String name, int amount, long timestamp) {}

    private final List<PickupEntry> pickups = new ArrayList<>();

    public String searchQuery = "";
    public boolean searchDirty;

    public InventoryModule() {
        super("inventory", "Inventory", "Useful mods for inventory management", () -> class_1802.field_27023, Category.UTILITY);
    }

    public void onPickup(class_1799 stack, int amount) {
        if (!isActive() || !pickupNotifications.getValue() || stack.method_7960()) return;
        String name = stack.method_7964().getString();
        // Merged by display name: picking up 3 and then 5 of one name gives a single "+8" entry
        // with a fresh timestamp, kept at its list position.
        for (int i = 0; i < pickups.size(); i++) {
            PickupEntry entry = pickups.get(i);
            if (entry.name.equals(name)) {
                pickups.set(i, new PickupEntry(name, entry.amount + amount, System.currentTimeMillis()));
                return;
            }
        }
        pickups.add(new PickupEntry(name, amount, System.currentTimeMillis()));
        // Only six names are kept; a seventh drops the entry at index 0, the oldest added.
        if (pickups.size() > 6) pickups.remove(0);
    }

    public void renderPickups(class_332 context) {
        if (!isActive() || pickups.isEmpty()) return;
        long now = System.currentTimeMillis();
        long removalTime = (long) (removalDelay.getValue().doubleValue() * 1000);
        long fadeTime = (long) (fadeOutDuration.getValue().doubleValue() * 1000);
        int baseX = context.method_51421() / 2 + 100;
        int baseY = context.method_51443() - 22;

        Iterator<PickupEntry> iterator = pickups.iterator();
        List<PickupEntry> visible = new ArrayList<>();
        while (iterator.hasNext()) {
            PickupEntry entry = iterator.next();
            // An entry lives for removal delay plus fade, 3500 ms with the defaults 3 s and 0.5 s,
            // and is then removed from the list here.
            if (now - entry.timestamp > removalTime + fadeTime) {
                iterator.remove();
            } else {
                visible.add(entry);
            }
        }

        int yOffset = 0;
        // Walking backwards puts the last entry at baseY and stacks older ones 10 pixels higher
        // each.
        for (int i = visible.size() - 1; i >= 0; i--) {
            PickupEntry entry = visible.get(i);
            long age = now - entry.timestamp;
            // Fade in over the first 150 ms, fade out after the removal delay
            float alpha = age > removalTime ? 1.0f - (float) (age - removalTime) / fadeTime : Math.min(1.0f, age / 150.0f);
            String text = "+" + entry.amount + " " + entry.name;
            context.method_51433(client.field_1772, text, baseX, baseY - yOffset, DrawUtil.withAlpha(0xFFFFFFFF, alpha), true);
            yOffset += 10;
        }
    }

    public void renderItemOverlay(class_332 context, int x, int y, class_1799 stack) {
        if (!isActive() || stack.method_7960()) return;

        // No border for the class_1814.field_8906 rarity or when the colour is null; the colour
        // gets 0xC0 alpha.
        if (rarityBorder.getValue() && stack.method_7932() != class_1814.field_8906) {
            Integer color = stack.method_7932().method_58413().method_532();
            if (color != null) {
                DrawUtil.drawBorder(context, x - 1, y - 1, 18, 18, 0xC0000000 | color);
            }
        }

        if (durabilityText.getValue() && stack.method_7963() && stack.method_7986()) {
            int remaining = stack.method_7936() - stack.method_7919();
            // Counts of 1000 or more show whole thousands, so 1561 shows "1k".
            String text = remaining >= 1000 ? (remaining / 1000) + "k" : String.valueOf(remaining);
            float fraction = (float) remaining / stack.method_7936();
            // Above half is green, above a fifth yellow, else red: 250 of 1561 is about 0.16, so
            // red.
            int color = fraction > 0.5f ? 0xFF55FF55 : fraction > 0.2f ? 0xFFFFDD55 : 0xFFFF5555;
            // push and pop keep the 0.75 scale and the offset above the slot from leaking into
            // later draws.
            context.method_51448().pushMatrix();
            context.method_51448().translate(x + 1, y - 7);
            context.method_51448().scale(0.75f, 0.75f);
            context.method_51433(client.field_1772, text, 0, 0, color, true);
            context.method_51448().popMatrix();
        }
    }

    /** Whether the item matches the current inventory search (always true for an empty query). */
    public boolean matchesSearch(class_1799 stack) {
        if (searchQuery.isBlank() || stack.method_7960()) return true;
        String query = searchQuery.toLowerCase(Locale.ROOT);
        // The lowercased query is checked against the lowercased display name first, then against
        // id.method_12832() of the class_2960 from class_7923.field_41178, so "sword" matches a
        // path of diamond_sword.
        if (stack.method_7964().getString().toLowerCase(Locale.ROOT).contains(query)) return true;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id.method_12832().contains(query);
    }
}
