/*
 * Adds up the stack sizes of every inventory slot whose item registry path ends in "arrow" and
 * shows the total in boxed text, with a fixed sample in preview or when there is no player.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_7923;

public class ArrowCounterHud extends HudModule {

    public ArrowCounterHud() {
        super("arrow_counter", "Arrow Counter", "Display how many arrows you carry", () -> class_1802.field_8236, 0.93, 0.52, Category.PVP);
    }

    @Override
    public void render(class_332 g, boolean preview) {
        if (preview || client.field_1724 == null) {
            drawBoxedText(g, "Arrows: 64");
            return;
        }
        var inventory = client.field_1724.method_31548();
        int count = 0;
        // Every slot, offhand included; arrow, spectral_arrow and tipped_arrow all end in "arrow".
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            var stack = inventory.method_5438(slot);
            // Empty slots are skipped before the registry lookup; the suffix test also counts any
            // other item whose path ends in "arrow".
            if (!stack.method_7960() && class_7923.field_41178.method_10221(stack.method_7909()).method_12832().endsWith("arrow")) {
                // Items are counted, not stacks: two stacks of 64 give 128.
                count += stack.method_7947();
            }
        }
        drawBoxedText(g, "Arrows: " + count);
    }
}
