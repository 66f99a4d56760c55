/*
 * HUD popup about the held item. Each tick compares the held stack with a stored copy. A change
 * reveals the enchantment names and the total carried for a configured time. Durability that falls
 * past a percentage raises a 3-second alert with an optional sound. onTick writes lastStack,
 * lastChangeTime, alertTime and alertMessage, while isVisible and render only read them, so render
 * describes the stack stored on the last change.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;

public class ItemInfoModule extends HudModule {
    private final SliderSetting timeSetting = addDoubleSettingWithTooltip("duration", "Time", 3.0, 1.0, 10.0, 0.5, "s");
    private final BooleanSetting showEnchants = addBooleanSetting("enchants", "Enchants", true);
    private final BooleanSetting showCount = addBooleanSetting("count", "Count", true);
    private final ColorSetting countColor = (ColorSetting) addColorSetting("count_color", "Count Color", 0xFFFFFFFF)
            .visibleWhen(showCount::getValue);
    private final BooleanSetting durabilityAlert = addBooleanSetting("durability_alert", "Low Durability Alert", true);
    private final SliderSetting durabilityPercent = (SliderSetting) addDoubleSettingWithTooltip("durability_percent", "Durability Alert Percent", 10.0, 1.0, 50.0, 1.0, "%")
            .visibleWhen(durabilityAlert::getValue);
    private final ColorSetting alertColor = (ColorSetting) addColorSetting("alert_color", "Durability Alert Color", 0xFFFF4545)
            .visibleWhen(durabilityAlert::getValue);
    private final BooleanSetting alertSound = (BooleanSetting) addBooleanSetting("alert_sound", "Alert Sound", true)
            .visibleWhen(durabilityAlert::getValue);

    /**
     * These are millisecond timestamps. At their initial 0, both windows checked in isVisible are
     * long past.
     */
    private long alertTime;
    private String alertMessage;
    /**
     * The stored stack starts as the empty stack, so the first comparison has a real value to
     * check against.
     */
    private net.minecraft.class_1799 lastStack = net.minecraft.class_1799.field_8037;
    private long lastChangeTime;

    public ItemInfoModule() {
        super("iteminfo1", "Item Info", "Display enchants when picking up an item", () -> net.minecraft.class_1802.field_8598, 0.42, 0.78, Category.UTILITY, Category.PVP);
        this.backgroundSetting.setValue(false);
    }

    @Override
    public void onTick() {
        if (client.field_1724 == null) {
            return;
        }
        net.minecraft.class_1799 stack = client.field_1724.method_6047();
        // The tick does nothing while this check reports the held stack unchanged, so the stored
        // copy and the timestamps move only on a change.
        if (!net.minecraft.class_1799.method_31577(stack, lastStack)) {
            // The alert considers only a stack that passes method_7963 and also passes the second
            // comparison against the previous stack.
            if (durabilityAlert.getValue() && stack.method_7963() && net.minecraft.class_1799.method_7984(stack, lastStack)) {
                // This is the remaining durability as a percentage. With a maximum of 250 and 230
                // used, the result is 8.0.
                float percent = (stack.method_7936() - stack.method_7919()) * 100.0f / stack.method_7936();
                float previous = (lastStack.method_7936() - lastStack.method_7919()) * 100.0f / Math.max(1, lastStack.method_7936());
                // The alert fires only when the threshold is crossed. With the default 10, going
                // from 12% to 8% alerts, but going from 8% to 6% does not.
                if (percent <= durabilityPercent.getValue() && previous > durabilityPercent.getValue()) {
                    alertMessage = "Warning! Durability is at " + Math.round(percent) + " percent!";
                    alertTime = System.currentTimeMillis();
                    if (alertSound.getValue()) {
                        client.field_1724.method_5783(net.minecraft.class_3417.field_15075.comp_349(), 0.8f, 1.2f);
                    }
                }
            }
            // The popup timer restarts only when the second comparison fails as well. Changes that
            // pass it update the stored copy without showing the popup again.
            if (!net.minecraft.class_1799.method_7984(stack, lastStack)) {
                lastChangeTime = System.currentTimeMillis();
            }
            lastStack = stack.method_7972();
        }
    }

    private java.util.List<String> getEnchantLines() {
        java.util.List<String> out = new ArrayList<>();
        if (!showEnchants.getValue()) {
            return out;
        }
        // Enchantment lines come from lastStack, the stack stored on the last change, not from the
        // live held stack.
        java.util.Set<it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<net.minecraft.class_6880<net.minecraft.class_1887>>> enchants =
                lastStack.method_58695(net.minecraft.class_9334.field_49633, net.minecraft.class_9304.field_49385).method_57539();
        for (it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<net.minecraft.class_6880<net.minecraft.class_1887>> entry : enchants) {
            out.add(net.minecraft.class_1887.method_8179(entry.getKey(), entry.getIntValue()).getString());
        }
        return out;
    }

    @Override
    public boolean isVisible() {
        // The popup is shown while either window is open: 3000 ms after an alert, or the
        // configured seconds after a change, where 3.0 gives 3000 ms.
        return System.currentTimeMillis() - alertTime < 3000L || System.currentTimeMillis() - lastChangeTime < timeSetting.getValue() * 1000.0;
    }

    @Override
    public void render(net.minecraft.class_332 g, boolean preview) {
        java.util.List<String> lines = new ArrayList<>(getEnchantLines());
        // Preview substitutes two sample lines only when there are no real ones.
        if (preview && lines.isEmpty()) {
            lines = new ArrayList<>(java.util.List.of("Sharpness V", "Unbreaking III"));
        }
        if (showCount.getValue() && client.field_1724 != null && !lastStack.method_7960()) {
            int total = 0;
            net.minecraft.class_1661 inventory = client.field_1724.method_31548();
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                // Every slot matching lastStack under this comparison adds its count. A total of 1
                // is not shown.
                if (net.minecraft.class_1799.method_7984(inventory.method_5438(slot), lastStack)) {
                    total += inventory.method_5438(slot).method_7947();
                }
            }
            if (total > 1) {
                // Lines carry a marker prefix that picks their colour later. The alert is inserted
                // at index 0 after the count, so it ends up above the count.
                lines.add(0, "§r#COUNT#Total " + total);
            }
        }
        if (System.currentTimeMillis() - alertTime < 3000L && alertMessage != null) {
            lines.add(0, "§r#ALERT#" + alertMessage);
        }
        int maxWidth = 0;
        for (String line : lines) {
            // Width is measured with the markers removed, so the prefixes do not widen the box.
            maxWidth = Math.max(maxWidth, client.field_1772.method_1727(line.replace("§r#COUNT#", "").replace("§r#ALERT#", "")));
        }
        width = maxWidth + 6;
        height = lines.size() * 10;
        int y = 0;
        for (String line : lines) {
            // Marker prefixes select the line colour and are stripped before drawing
            int color = 0xFFAA88FF;
            String displayLine = line;
            if (line.startsWith("§r#COUNT#")) {
                // Both marker prefixes are 9 characters long, so substring(9) strips exactly the
                // prefix.
                displayLine = line.substring(9);
                color = countColor.getColor();
            } else if (line.startsWith("§r#ALERT#")) {
                displayLine = line.substring(9);
                color = alertColor.getColor();
            }
            // Each line is centred in the box, 10 pixels below the previous one.
            g.method_51433(client.field_1772, displayLine, (width - client.field_1772.method_1727(displayLine)) / 2, y, color, textShadowSetting.getValue());
            y += 10;
        }
    }
}
