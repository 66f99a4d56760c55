/*
 * HUD list of active cooldowns taken from TimedTextures. Each entry shows an item icon, the
 * seconds left and an optional shrinking bar, and entries are stacked vertically or laid out in a
 * row. isVisible depends on the same active map. render sizes the box from the entry count, then
 * draws the entries in the map's iteration order.
 */
package net.torrizo.uselessclient.modules;

public class ItemCooldownsModule extends HudModule {
    private final BooleanSetting showBar = addBooleanSetting("bar", "Show Bar", true);
    private final ColorSetting barColor = (ColorSetting) addColorSetting("bar_color", "Bar Color", 0xFF3B82F6)
            .visibleWhen(showBar::getValue);
    private final BooleanSetting horizontal = addBooleanSetting("horizontal", "Horizontal", false);

    public ItemCooldownsModule() {
        super("item_cooldowns", "Item Cooldowns", "Time left on ender pearl, chorus, wind charge, shield ... cooldowns", () -> net.minecraft.class_1802.field_8634, 0.62, 0.86, Category.PVP);
        this.showInPreview = true;
    }

    @Override
    public boolean isVisible() {
        return !TimedTextures.activeTextures().isEmpty();
    }

    @Override
    public void render(net.minecraft.class_332 g, boolean preview) {
        java.util.Map<net.minecraft.class_2960, TimedTextures.TimedEntry> timed = TimedTextures.activeTextures();
        // In preview with nothing active, a sample entry is put into the returned map, 400 ms into
        // a 1000 ms span, so there is something to lay out.
        if (preview && timed.isEmpty()) {
            long now = System.currentTimeMillis();
            timed.put(net.minecraft.class_7923.field_41178.method_10221(net.minecraft.class_1802.field_8634), new TimedTextures.TimedEntry(now - 400, now + 600));
        }
        // At least one slot is reserved, so the size never collapses to zero. Three vertical
        // entries give a box 44 wide and 3*22+4 = 70 high.
        int count = Math.max(1, timed.size());
        int itemSize = 40;
        width = horizontal.getValue() ? count * itemSize + 4 : itemSize + 4;
        height = horizontal.getValue() ? 26 : count * 22 + 4;
        if (backgroundSetting.getValue()) {
            DrawUtil.fillRect(g, 0, 0, width, height, backgroundColorSetting.getColor());
        }
        long now = System.currentTimeMillis();
        int index = 0;
        for (java.util.Map.Entry<net.minecraft.class_2960, TimedTextures.TimedEntry> entry : timed.entrySet()) {
            int x = horizontal.getValue() ? 2 + index * itemSize : 2;
            int y = horizontal.getValue() ? 2 : 2 + index * 22;
            net.minecraft.class_1792 item = net.minecraft.class_7923.field_41178.method_63535(entry.getKey());
            // A key with no item in the registry falls back to a fixed item, so an icon is still
            // drawn.
            g.method_51445(new net.minecraft.class_1799(item == null ? net.minecraft.class_1802.field_8077 : item), x, y + 1);
            double remaining = Math.max(0.0, (entry.getValue().endMillis() - now) / 1000.0);
            // Times of 10 s and above show whole seconds, and shorter times show one decimal, so
            // 12.4 shows "12s" and 3.27 shows "3.3s". Times past the end are clamped to "0.0s".
            String text = String.format(java.util.Locale.ROOT, remaining >= 10 ? "%.0fs" : "%.1fs", remaining);
            g.method_51433(client.field_1772, text, x + 18, y + 5, textColorSetting.getColor(), textShadowSetting.getValue());
            if (showBar.getValue()) {
                // The span is at least 1 ms, which keeps the division finite. The fill is the
                // remaining fraction capped at 1, so 600 ms left of 1000 fills 21 of 36 pixels.
                double span = Math.max(1L, entry.getValue().endMillis() - entry.getValue().startMillis());
                int barWidth = itemSize - 4;
                DrawUtil.fillRect(g, x, y + 18, barWidth, 2, 0x50FFFFFF);
                DrawUtil.fillRect(g, x, y + 18, (int)(barWidth * Math.min(1.0, (entry.getValue().endMillis() - now) / span)), 2, barColor.getColor());
            }
            index++;
        }
    }
}
