/*
 * A key swaps a worn elytra for another item that equips to the same slot, or the reverse, through
 * three clicks on the player's own screen handler. A switch makes each tick, while method_6128()
 * holds, pass the first hotbar index holding class_1802.field_8639 to method_61496; the first
 * match ends the tick.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9334;
import org.lwjgl.glfw.GLFW;

public class ElytraModule extends Module {
    private final MouseBindSetting swapKey = addIntSetting("swap", "Swap Chestplate/Elytra", GLFW.GLFW_KEY_G);
    private final BooleanSetting preferFireworks = addBooleanSetting("firework", "Select Fireworks when Flying", false);

    public ElytraModule() {
        super("elytras", "Elytras", "Extra elytra features and chestplate swapping", () -> class_1802.field_8833, Category.UTILITY, Category.PVP);
    }

    @Override
    public void onTick() {
        // swapChestplate clicks through field_1761, so both it and the player must exist; while
        // either is null, swap clicks stay unconsumed.
        if (client.field_1724 == null || client.field_1761 == null) return;
        if (swapKey.consumeClick()) swapChestplate();

        if (preferFireworks.getValue() && client.field_1724.method_6128()) {
            class_1661 inventory = client.field_1724.method_31548();
            for (int i = 0; i < 9; i++) {
                if (inventory.method_5438(i).method_31574(class_1802.field_8639)) {
                    inventory.method_61496(i);
                    return;
                }
            }
        }
    }

    private void swapChestplate() {
        boolean wearingElytra = client.field_1724.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833);
        class_1661 inventory = client.field_1724.method_31548();

        // Indices 0 to 35 are scanned; when wearing an elytra, a match is a non-elytra stack whose
        // field_54196 component names the same slot constant used for the worn check, otherwise
        // any elytra.
        for (int i = 0; i < 36; i++) {
            class_1799 stack = inventory.method_5438(i);
            boolean match = wearingElytra
                    ? stack.method_58694(class_9334.field_54196) != null
                        && stack.method_58694(class_9334.field_54196).comp_3174() == class_1304.field_6174
                        && !stack.method_31574(class_1802.field_8833)
                    : stack.method_31574(class_1802.field_8833);
            if (!match) continue;
            // Hotbar slots sit at 36-44 in the player screen handler, the chest slot at 6
            int slot = i < 9 ? i + 36 : i;
            int syncId = client.field_1724.field_7498.field_7763;
            // The order found slot, slot 6, found slot is needed for the exchange; only the first
            // match is used, so one press makes at most one swap.
            client.field_1761.method_2906(syncId, slot, 0, class_1713.field_7790, client.field_1724);
            client.field_1761.method_2906(syncId, 6, 0, class_1713.field_7790, client.field_1724);
            client.field_1761.method_2906(syncId, slot, 0, class_1713.field_7790, client.field_1724);
            return;
        }
        client.field_1724.method_7353(class_2561.method_43470("§9[Useless] §fNothing to swap with"), true);
    }
}
