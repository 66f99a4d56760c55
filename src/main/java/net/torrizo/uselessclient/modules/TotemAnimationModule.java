/*
 * Keeps a static per-entity pop count, filled by recordPop and emptied on the reset bind or while
 * no world is loaded. The local player's own entry is also dropped on death. The world render pass
 * draws a "-N Totems" label above each counted player, placed at a position interpolated by
 * tickDelta. The HUD render shows the local player's total of class_1802.field_8288 items across
 * the inventory, plus their own pops.
 */
package net.torrizo.uselessclient.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalDouble;

import net.minecraft.class_12180;
import net.minecraft.class_12187;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Bundles the totem-related extras: the pop animation settings, the in-hand scale, a
 * pop counter floating above players, and the total totems in your inventory.
 */
public class TotemAnimationModule extends HudModule implements WorldRenderDispatcher.WorldRenderable {
    public final BooleanSetting popAnimation = addBooleanSetting("pop_animation", "Show Pop Animation", true);
    public final SliderSetting popScale = (SliderSetting) addDoubleSetting("pop_scale", "Pop Scale", 1.0, 0.1, 1.0, 0.05)
            .visibleWhen(popAnimation::getValue);
    public final SliderSetting inHandScale = addDoubleSetting("in_hand_scale", "In Hand Scale", 1.0, 0.3, 1.5, 0.05);

    private final BooleanSetting popCounter = addBooleanSetting("pop_counter", "Pop Counter over Players", true);
    private final BooleanSetting showOwn = (BooleanSetting) addBooleanSetting("show_own", "Show Own", false).visibleWhen(popCounter::getValue);
    private final ColorSetting customColor = addColorSetting("custom_color", "Custom Color", 0xFFFFD43B);
    private final MouseBindSetting resetBinding = addIntSetting("reset", "Reset Counter", -1);

    /** Entity id -> how many totems that entity has popped this session. */
    public static final Map<Integer, Integer> poppedCounts = new HashMap<>();

    public TotemAnimationModule() {
        super("totem", "Totem", "Extra totem features", () -> class_1802.field_8288,
                0.93, 0.6, Category.PVP);
        // Starts with the HUD background turned off for this module.
        backgroundSetting.setValue(false);
    }

    /** Counts one totem pop for the given entity. */
    public static void recordPop(int entityId) {
        // merge stores 1 for an unseen id and otherwise adds 1, so a third pop stores 3.
        poppedCounts.merge(entityId, 1, Integer::sum);
    }

    @Override
    public void onTick() {
        // The click is consumed every tick. A null client.field_1687 also wipes every count, not
        // just one entry.
        if (resetBinding.consumeClick() || client.field_1687 == null) poppedCounts.clear();
        // Clear your own count once you die.
        if (client.field_1724 != null && client.field_1724.method_29504()) {
            // Only the local player's entry is removed; other players keep their counts until a
            // reset or until no world is loaded.
            poppedCounts.remove(client.field_1724.method_5628());
        }
    }

    @Override
    public void render(float tickDelta) {
        if (!popCounter.getValue()) return;
        for (class_1657 player : client.field_1687.method_18456()) {
            Integer count = poppedCounts.get(player.method_5628());
            // Players with no recorded pop get no label.
            if (count == null) continue;
            // The local player is labelled only when showOwn is on and the current perspective's
            // method_31034 returns false.
            if (player == client.field_1724 && !(showOwn.getValue() && !client.field_1690.method_31044().method_31034())) continue;
            // Each axis is computed by method_16436 from tickDelta, a stored coordinate and the
            // current coordinate. The y value is then raised by method_17682 plus 0.55 so the
            // label sits above the player.
            class_243 pos = new class_243(
                    class_3532.method_16436(tickDelta, player.field_6014, player.method_23317()),
                    class_3532.method_16436(tickDelta, player.field_6036, player.method_23318()) + player.method_17682() + 0.55,
                    class_3532.method_16436(tickDelta, player.field_5969, player.method_23321()));
            // A count of 1 gives "-1 Totem"; 3 gives "-3 Totems".
            String text = "-" + count + " Totem" + (count == 1 ? "" : "s");
            // Uses the same custom colour as the HUD text.
            class_12180.method_75551(text, pos, new class_12187.class_12188(customColor.getColor(), 0.28f, OptionalDouble.empty()));
        }
    }

    @Override
    public void render(class_332 context, boolean preview) {
        int totems = 0;
        if (client.field_1724 != null) {
            var inventory = client.field_1724.method_31548();
            for (int i = 0; i < inventory.method_5439(); i++) {
                // Sums stack sizes over every slot, so stacks of 1, 1 and 3 give 5.
                if (inventory.method_5438(i).method_31574(class_1802.field_8288)) totems += inventory.method_5438(i).method_7947();
            }
        }
        // With no player, both totals are 0, and the text is just "0".
        int popped = client.field_1724 == null ? 0 : poppedCounts.getOrDefault(client.field_1724.method_5628(), 0);
        context.method_51427(new class_1799(class_1802.field_8288), 0, 0);
        // For example, 5 totems and 2 pops give "5  (2 popped)"; with no pops it is only "5".
        String text = totems + (popped > 0 ? "  (" + popped + " popped)" : "");
        context.method_51433(client.field_1772, text, 19, 4, customColor.getColor(), textShadowSetting.getValue());
        // Width is 20 pixels for the icon column before the text at x=19, plus the text width, so
        // the box tracks the text length each frame.
        width = 20 + client.field_1772.method_1727(text);
        height = 16;
    }
}
