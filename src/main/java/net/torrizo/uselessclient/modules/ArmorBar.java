/*
 * Draws colored overlays on up to twenty half-segments of a bar that starts at x,y, one run of
 * segments per equipped piece in ARMOR_SLOTS order. renderArmorBar first collects ArmorEntry
 * records that pair each stack with the rounded total of its matching attribute modifiers. It then
 * walks them with one shared filled counter, so each piece continues where the previous one
 * stopped. Each segment can get a material tint, a pulsing protection tint and a blinking
 * low-durability tint, and the piece's last segment can get mending and thorns dots. Text to the
 * right shows the amount over 20 and a second attribute value.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Colors the armor bar segments by armor material, pulses pieces with a protection
 * enchantment, marks mending, thorns and low durability, and shows armor above 20
 * and toughness as text.
 **/
public class ArmorBar extends Module {
    public final BooleanSetting materialColor = addBooleanSetting("material_color", "Armor Material Color", true);
    /**
     * The four material colors are only offered while materialColor is on; when drawn they go
     * through DrawUtil.withAlpha with 0.75.
     */
    public final ColorSetting leatherColor = (ColorSetting) addColorSetting("leather_color", "Leather Color", 0xFFA0603A).visibleWhen(materialColor::getValue);
    public final ColorSetting goldColor = (ColorSetting) addColorSetting("gold_color", "Gold Color", 0xFFFFD83A).visibleWhen(materialColor::getValue);
    public final ColorSetting diamondColor = (ColorSetting) addColorSetting("diamond_color", "Diamond Color", 0xFF4AEDD9).visibleWhen(materialColor::getValue);
    public final ColorSetting netheriteColor = (ColorSetting) addColorSetting("netherite_color", "Netherite Color", 0xFF5A4E52).visibleWhen(materialColor::getValue);
    public final BooleanSetting protectionGlint = addBooleanSetting("protection_glint", "Armor Protection Glint", true);
    public final ColorSetting allProtectionColor = (ColorSetting) addColorSetting("all_protection_color", "All Protection Color", 0xFFB45CFF).visibleWhen(protectionGlint::getValue);
    public final ColorSetting fireProtectionColor = (ColorSetting) addColorSetting("fire_protection_color", "Fire Protection Color", 0xFFFF7A1A).visibleWhen(protectionGlint::getValue);
    public final ColorSetting blastProtectionColor = (ColorSetting) addColorSetting("blast_protection_color", "Blast Protection Color", 0xFF9A9A9A).visibleWhen(protectionGlint::getValue);
    public final ColorSetting projectileProtectionColor = (ColorSetting) addColorSetting("projectile_protection_color", "Projectile Protection Color", 0xFF46B4FF).visibleWhen(protectionGlint::getValue);
    public final BooleanSetting showMending = addBooleanSetting("show_mending", "Show Mending", true);
    public final ColorSetting mendingColor = (ColorSetting) addColorSetting("mending_color", "Mending Color", 0xFF52E06A).visibleWhen(showMending::getValue);
    public final BooleanSetting showThorns = addBooleanSetting("show_thorns", "Show Thorns", false);
    public final ColorSetting thornsColor = (ColorSetting) addColorSetting("thorns_color", "Thorns Color", 0xFF1F8F2A).visibleWhen(showThorns::getValue);
    public final BooleanSetting showLowArmor = addBooleanSetting("show_armor_low", "Show Low Armor Durability", true);
    /**
     * Ranges 1 to 50 in steps of 1 and is compared directly against the remaining durability in
     * percent.
     */
    public final SliderSetting lowDurabilityPercent = (SliderSetting) addDoubleSettingWithTooltip("armor_low_percent", "Low Durability Percent", 15.0, 1.0, 50.0, 1.0, "%").visibleWhen(showLowArmor::getValue);
    public final ColorSetting lowDurabilityColor = (ColorSetting) addColorSetting("armor_low_color", "Low Durability Color", 0xFFFF3030).visibleWhen(showLowArmor::getValue);

    /**
     * Entries are collected in this array's order, so the first slot listed fills the leftmost
     * segments.
     */
    private static final class_1304[] ARMOR_SLOTS = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};

    public ArmorBar() {
        super("armor_bar", "Armor Bar", "Extra armor bar features (Credits: Sam Sample)", () -> class_1802.field_8523, Category.PVP, Category.VISUAL);
    }

    /**
     * count is the number of half-segments the stack occupies, taken from the rounded modifier
     * total.
     */
    record ArmorEntry(class_1799 stack, int count) {}

    /**
     * Reads the component with field_49385 as the fallback, walks its entries and returns true on
     * the first one that matches; a stack whose component has no entries gives false.
     */
    private static boolean hasEnchantment(class_1799 stack, class_5321<class_1887> enchantment) {
        for (class_6880<class_1887> entry : stack.method_58695(class_9334.field_49633, class_9304.field_49385).method_57534()) {
            if (entry.method_40225(enchantment)) return true;
        }
        return false;
    }

    /**
     * Tests substrings of the item's toString in a fixed order, so the first match wins; 0 means
     * no material tint, and an item whose name holds none of the four words is not tinted.
     */
    private int materialColorOf(class_1799 stack) {
        String name = stack.method_7909().toString();
        if (name.contains("netherite")) return netheriteColor.getColor();
        if (name.contains("diamond")) return diamondColor.getColor();
        if (name.contains("golden")) return goldColor.getColor();
        if (name.contains("leather")) return leatherColor.getColor();
        return 0;
    }

    /**
     * Checks the four enchantments in a fixed order, so a piece carrying two of them gets only the
     * color of the first one checked; 0 means no protection overlay.
     */
    private int protectionColorOf(class_1799 stack) {
        if (hasEnchantment(stack, class_1893.field_9111)) return allProtectionColor.getColor();
        if (hasEnchantment(stack, class_1893.field_9095)) return fireProtectionColor.getColor();
        if (hasEnchantment(stack, class_1893.field_9107)) return blastProtectionColor.getColor();
        if (hasEnchantment(stack, class_1893.field_9096)) return projectileProtectionColor.getColor();
        return 0;
    }

    public void renderArmorBar(class_332 context, class_1657 player, int x, int y) {
        List<ArmorEntry> entries = new ArrayList<>();
        for (class_1304 slot : ARMOR_SLOTS) {
            class_1799 stack = player.method_6118(slot);
            if (stack.method_7960()) continue;
            // A one-element array lets the lambda add to the total, since a captured local must be
            // effectively final.
            int[] count = {0};
            stack.method_57354(slot, (attribute, modifier) -> {
                // Each modifier is rounded before it is summed: modifiers of 2.6 and 0.6 give 3 +
                // 1 = 4, not round(3.2) = 3.
                if (attribute.method_55838(class_5134.field_23724)) count[0] += (int) Math.round(modifier.comp_2449());
            });
            // Pieces whose total is zero or negative get no entry and take up no segments.
            if (count[0] > 0) entries.add(new ArmorEntry(stack, count[0]));
        }

        // filled carries over between entries and is never reset, so each piece continues from the
        // previous one.
        int filled = 0;
        // One timestamp per call keeps every segment's pulse and blink in step within a frame.
        long now = System.currentTimeMillis();
        for (ArmorEntry entry : entries) {
            int materialColor = this.materialColor.getValue() ? materialColorOf(entry.stack) : 0;
            int protectionColor = protectionGlint.getValue() ? protectionColorOf(entry.stack) : 0;
            // Remaining percent is (max - damage) * 100 / max: max 363 and damage 320 give 43 *
            // 100 / 363 ≈ 11.8, which is at or below the default 15, so the piece blinks.
            boolean lowDurability = showLowArmor.getValue() && entry.stack.method_7963()
                    && (entry.stack.method_7936() - entry.stack.method_7919()) * 100.0f / entry.stack.method_7936() <= lowDurabilityPercent.getValue();
            // Stops at 20 half-segments even if entries add up to more; the rest of that piece and
            // any later pieces draw nothing.
            for (int k = 0; k < entry.count && filled < 20; k++, filled++) {
                int row = filled / 2;
                int baseX = x + row * 8;
                // Two 3-pixel half-segments share an 8-pixel cell at offsets 1 and 5: filled = 5
                // gives row 2, baseX = x + 16 and slotX = x + 21.
                int slotX = filled % 2 == 0 ? baseX + 1 : baseX + 5;
                if (materialColor != 0) {
                    context.method_25294(slotX, y + 1, slotX + 3, y + 8, DrawUtil.withAlpha(materialColor, 0.75f));
                }
                if (protectionColor != 0) {
                    // slow sine pulse on the protected pieces
                    float pulse = 0.25f + 0.35f * (float) Math.sin((float) ((now / 900.0 + row * 0.12) % 1.0) * Math.PI);
                    context.method_25294(slotX, y + 1, slotX + 3, y + 8, DrawUtil.withAlpha(protectionColor, pulse));
                }
                // now / 300 switches parity every 300 ms, so the warning is shown for 300 ms and
                // then hidden for 300 ms.
                if (lowDurability && (now / 300) % 2 == 0) {
                    context.method_25294(slotX, y + 1, slotX + 3, y + 8, DrawUtil.withAlpha(lowDurabilityColor.getColor(), 0.85f));
                }
            }
            // indicate mending on the last filled piece of this item
            if (showMending.getValue() && hasEnchantment(entry.stack, class_1893.field_9101)) {
                // (filled - 1) / 2 is the cell of the last half-segment drawn so far; filled = 7
                // gives cell 3 and a dot at x + 30 to x + 32. filled is at least 1 here because
                // every entry has a positive count. A piece that found the bar already full gets
                // its dot on cell 9.
                int lastSlot = (filled - 1) / 2;
                context.method_25294(x + lastSlot * 8 + 6, y, x + lastSlot * 8 + 8, y + 2, mendingColor.getColor());
            }
            if (showThorns.getValue() && hasEnchantment(entry.stack, class_1893.field_9097)) {
                int lastSlot = (filled - 1) / 2;
                // Thorns uses the top-left corner of the cell, and mending the top-right corner,
                // so both can appear together.
                context.method_25294(x + lastSlot * 8, y, x + lastSlot * 8 + 2, y + 2, thornsColor.getColor());
            }
        }

        // armor above 20 and toughness as plain text next to the bar
        int absorption = player.method_6096();
        double overAbsorption = player.method_45325(class_5134.field_23725);
        // Text is drawn only when absorption is over 20 or the second value is positive.
        if (absorption > 20 || overAbsorption > 0) {
            // Absorption 24 and value 3 give "+4 §b3", where the § code colors the second number;
            // absorption 24 alone gives "+4 ", which trim shortens to "+4".
            String text = (absorption > 20 ? "+" + (absorption - 20) + " " : "")
                    + (overAbsorption > 0 ? "§b" + (int) overAbsorption : "");
            // x + 83 places the text 3 pixels past the end of the 80-pixel bar (10 cells of 8).
            context.method_51433(class_310.method_1551().field_1772, text.trim(), x + 83, y, -1, true);
        }
    }
}
