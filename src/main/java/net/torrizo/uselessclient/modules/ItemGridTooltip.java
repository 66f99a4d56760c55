/*
 * Carries a list of item stacks plus the hovered stack, and renders the list as a grid of 9
 * columns with 18-pixel slots. The renderer reports a height derived from the row count and a
 * fixed width. It paints a translucent background, tinted by the dye color when the hovered item's
 * block is a class_2480, then draws each slot and each non-empty item with its overlay.
 */
package net.torrizo.uselessclient.modules;

import java.util.List;

import net.minecraft.class_1747;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_2480;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5632;
import net.minecraft.class_5684;

public record ItemGridTooltip(List<class_1799> items, class_1799 stack) implements class_5632 {

    public static final class TooltipRenderer implements class_5684 {
        private final ItemGridTooltip tooltip;

        public TooltipRenderer(ItemGridTooltip tooltip) {
            this.tooltip = tooltip;
        }

        private int rowCount() {
            // This is ceiling division by 9 with at least one row: 0 items give 1 row, 9 give 1,
            // and 10 give 2.
            return Math.max(1, (tooltip.items.size() + 8) / 9);
        }

        @Override
        public int method_32661(class_327 textRenderer) {
            // Example: 27 items give 3 rows, so the height is 3*18+6 = 60.
            return rowCount() * 18 + 6;
        }

        @Override
        public int method_32664(class_327 textRenderer) {
            return 164;
        }

        public void method_32666(class_327 textRenderer, int x, int y, int width, int height, class_332 context) {
            // This default color is used when there is no dye.
            int borderColor = 0xFF8B6E9E;
            // tint the background with the shulker box's dye color
            if (tooltip.stack.method_7909() instanceof class_1747 blockItem
                    && blockItem.method_7711() instanceof class_2480 dyeable) {
                class_1767 dye = dyeable.method_10528();
                // Full alpha is forced onto the RGB value from method_7787.
                if (dye != null) borderColor = 0xFF000000 | dye.method_7787();
            }

            // The alpha is replaced with 0x90 and the RGB is taken from borderColor. The
            // background is 164 wide (162 for the grid plus 2), matching method_32664.
            context.method_25294(x, y, x + 162 + 2, y + rowCount() * 18 + 2, 0x90000000 | (borderColor & 0xFFFFFF));

            int columns = 9;
            for (int i = 0; i < tooltip.items.size(); i++) {
                int column = i % columns, row = i / columns;
                int cx = x + 1 + column * 18;
                int cy = y + 1 + row * 18;
                context.method_25294(cx, cy, cx + 17, cy + 17, 0x60000000);
                class_1799 stack = tooltip.items.get(i);
                if (!stack.method_7960()) {
                    // Empty stacks keep only the slot shade.
                    context.method_51427(stack, cx, cy);
                    context.method_51431(textRenderer, stack, cx, cy);
                }
            }
        }
    }
}
