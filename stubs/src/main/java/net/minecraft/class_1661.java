// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 36 main slots, armor 36-39 (feet..head), offhand 40.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    private final class_1799[] stacks = new class_1799[41];
    private int selectedSlot;

    public class_1661() { Arrays.fill(stacks, class_1799.field_8037); }

    public int method_5439() { return stacks.length; }
    public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037; }
    public void method_5447(int slot, class_1799 stack) { if (slot >= 0 && slot < stacks.length) stacks[slot] = stack; }
    public int method_67532() { return selectedSlot; }
    /**
     * Ignores slots outside 0-8, where Minecraft rejects them with an exception.
     */
    public void method_61496(int slot) { if (slot >= 0 && slot < 9) selectedSlot = slot; }
}
