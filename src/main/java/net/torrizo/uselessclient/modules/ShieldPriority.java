/*
 * Decides whether an off-hand right click should give way to a usable main-hand item.
 * isEnabledItem tests the main-hand stack against five switchable groups, and canUseShield
 * requires the module to be active, the hand to be field_5810 and the off-hand stack to carry
 * field_56396. onTick holds a test routine that runs only when the uselessclient.shieldTest system
 * property is true. It places a fixed item and each of six test items in turn, triggers an
 * off-hand use and logs the result.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1753;
import net.minecraft.class_1755;
import net.minecraft.class_1764;
import net.minecraft.class_1771;
import net.minecraft.class_1774;
import net.minecraft.class_1776;
import net.minecraft.class_1779;
import net.minecraft.class_1781;
import net.minecraft.class_1787;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1823;
import net.minecraft.class_1835;
import net.minecraft.class_4537;
import net.minecraft.class_5538;
import net.minecraft.class_5634;
import net.minecraft.class_7430;
import net.minecraft.class_9239;
import net.minecraft.class_9334;
import net.torrizo.uselessclient.UselessClient;

/**
 * Right click uses the main hand item first and only falls back to a shield in the
 * offhand when the main hand holds nothing usable. Which item categories count as
 * usable is configurable (see {@link #isEnabledItem}).
 */
public class ShieldPriority extends Module {
    private final BooleanSetting consumables = addBooleanSetting("consumables", "Food & Potions", true);
    private final BooleanSetting throwables = addBooleanSetting("throwables", "Pearls, Snowballs, Splash Potions ...", true);
    private final BooleanSetting ranged = addBooleanSetting("ranged", "Bows, Crossbows, Tridents, Rods", true);
    /**
     * Blocks and buckets are the only group off by default, so they do not count as usable unless
     * the switch is turned on.
     */
    private final BooleanSetting blocks = addBooleanSetting("blocks", "Blocks & Buckets", false);
    private final BooleanSetting other = addBooleanSetting("other", "Spyglass, Horns, Fireworks", true);

    public ShieldPriority() {
        super("shield_priority", "Shield Priority", "Right click uses your main hand item first, the shield only when it has nothing to use", () -> class_1802.field_8255, Category.PVP);
        hidden = true;
    }

    /**
     * Returns true at the first enabled group that matches; a stack for which method_7960 is true,
     * or one that matches no enabled group, gives false.
     */
    private boolean isEnabledItem(class_1799 stack) {
        if (stack.method_7960()) return false;
        class_1792 item = stack.method_7909();
        // Consumables are recognized by the field_53964 component, not by item class, so any item
        // carrying it counts.
        if (consumables.getValue() && stack.method_57826(class_9334.field_53964)) return true;
        if (throwables.getValue() && (item instanceof class_1776 || item instanceof class_1823
                || item instanceof class_1771 || item instanceof class_4537
                || item instanceof class_9239 || item instanceof class_1779)) return true;
        if (ranged.getValue() && (item instanceof class_1753 || item instanceof class_1764
                || item instanceof class_1835 || item instanceof class_1787)) return true;
        if (blocks.getValue() && (item instanceof class_1747 || item instanceof class_1755
                || item instanceof class_5634 || item instanceof class_1774)) return true;
        if (other.getValue() && (item instanceof class_5538 || item instanceof class_7430
                || item instanceof class_1781)) return true;
        return false;
    }

    /** Whether an offhand right click should go to the usable main hand item instead of the blocking offhand item. */
    public boolean canUseShield(class_1657 player, class_1268 hand) {
        // Any hand other than field_5810, or an inactive module, gives false without looking at
        // the items.
        if (!isActive() || hand != class_1268.field_5810) return false;
        // Both conditions must hold: an off-hand stack without field_56396 gives false whatever
        // the main hand holds.
        return player.method_6079().method_57826(class_9334.field_56396) && isEnabledItem(player.method_6047());
    }

    // Integration test hook, enabled by a system property
    private static final boolean shieldTestEnabled = Boolean.getBoolean("uselessclient.shieldTest");

    /**
     * Counts the test ticks and is never reset, so the routine runs only once per class load.
     */
    private int testTick;

    @Override
    public void onTick() {
        // The routine waits for a player and field_1761, for method_68878 to be true and for
        // field_6012 to reach 60 before it counts anything.
        if (!shieldTestEnabled || client.field_1724 == null || client.field_1761 == null || !client.field_1724.method_68878() || client.field_1724.field_6012 < 60)
            return;
        // each main hand item gets a one second slot
        class_1792[] shields = {class_1802.field_8634, class_1802.field_8176, class_1802.field_8102, class_1802.field_20391, class_1802.field_8802, class_1802.field_8162};
        // Each of the six items gets 20 ticks: testTick 47 gives index 2, and from tick 120 on the
        // index is past the array and the routine stops.
        int index = testTick / 20;
        if (index >= shields.length) return;
        // On the first tick of each 20-tick window the fixed item goes to slot 45 and the test
        // item to 36 plus the selected slot, both through method_2909.
        if (testTick % 20 == 0) {
            client.field_1724.method_6075();
            client.field_1761.method_2909(new class_1799(class_1802.field_8255), 45);
            client.field_1761.method_2909(new class_1799(shields[index]), 36 + client.field_1724.method_31548().method_67532());
        } else if (testTick % 20 == 5) {
            // Five ticks later the same stacks are written again through method_5447, at index 40
            // and at the selected index, before the off-hand use is triggered.
            client.field_1724.method_31548().method_5447(40, new class_1799(class_1802.field_8255));
            client.field_1724.method_31548().method_5447(client.field_1724.method_31548().method_67532(), new class_1799(shields[index]));
            class_1269 result = client.field_1761.method_2919(client.field_1724, class_1268.field_5810);
            // The logged flag is true only when method_6115 is true and method_6058 returns
            // field_5810.
            UselessClient.LOGGER.info("Shield test: main={} offhandResult={} blocking={}", shields[index], result, client.field_1724.method_6115() && client.field_1724.method_6058() == class_1268.field_5810);
            client.field_1724.method_6075();
        }
        testTick++;
    }
}
