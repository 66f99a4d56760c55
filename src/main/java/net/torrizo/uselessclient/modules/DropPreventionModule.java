/*
 * Lets the player lock hotbar slots with a key and answers lock queries from other code.
 * lockedSlots is the shared state: onTick toggles the held slot in it, the two query methods read
 * it, and renderSlotHighlight maps screen coordinates back to slot indices to tint locked hotbar
 * slots.
 */
package net.torrizo.uselessclient.modules;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

public class DropPreventionModule extends Module {
    private final MouseBindSetting toggleHeldKey = addIntSetting("toggle_held", "Toggle Held Item", GLFW.GLFW_KEY_L);
    private final ColorSetting highlightColor = addColorSetting("highlight", "Slot Highlight Color", 0x80FF4545);

    public final BooleanSetting preventInventoryDrop = addBooleanSetting("inventory_drop", "Prevent Inventory Drop", true);

    public final Set<Integer> lockedSlots = new HashSet<>();

    public DropPreventionModule() {
        super("dropprevention", "Drop Prevention", "Lock items in your hotbar", () -> class_1802.field_8077, Category.PVP, Category.UTILITY);
    }

    @Override
    public void onTick() {
        if (client.field_1724 == null) return;
        if (toggleHeldKey.consumeClick()) {
            int slot = client.field_1724.method_31548().method_67532();
            // A slot that was already locked gets unlocked
            boolean nowLocked = lockedSlots.add(slot) || !lockedSlots.remove(slot);
            client.field_1724.method_7353(class_2561.method_43470("§9[Useless] §fSlot " + (slot + 1) + (nowLocked ? " locked" : " unlocked")), true);
        }
    }

    public boolean isHeldSlotLocked() {
        // Unlike isSlotLocked, this ignores the Prevent Inventory Drop switch.
        return isActive() && client.field_1724 != null && lockedSlots.contains(client.field_1724.method_31548().method_67532());
    }

    public boolean isSlotLocked(int slot) {
        return isActive() && preventInventoryDrop.getValue() && lockedSlots.contains(slot);
    }

    public void renderSlotHighlight(class_332 context, class_1657 player, int x, int y, class_1799 stack) {
        if (!isActive() || lockedSlots.isEmpty()) return;

        // Cells start at half the width minus 88 and are 20 pixels apart: at width 854, x 379
        // gives (379 - 339) / 20 = 2.
        int hotbarIndex = (x - (context.method_51421() / 2 - 90 + 2)) / 20;
        if (hotbarIndex >= 0 && hotbarIndex < 9 && lockedSlots.contains(hotbarIndex) && y > context.method_51443() - 24) {
            // The border forces full alpha, while the fill keeps the colour's own alpha, 0x80 by
            // default.
            DrawUtil.drawBorder(context, x - 1, y - 1, 18, 18, highlightColor.getColor() | 0xFF000000);
            context.method_25294(x, y, x + 16, y + 16, highlightColor.getColor());
        }
    }
}
