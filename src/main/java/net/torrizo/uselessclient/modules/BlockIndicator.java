/*
 * Shows the name of the block under the crosshair, optionally with its item icon, in a rounded
 * box. isVisible gates the module on a block hit result, and render repeats that check itself,
 * adding a world null check, before it looks up the block state at the hit position.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_332;
import net.minecraft.class_3965;

public class BlockIndicator extends HudModule {

    private final BooleanSetting showIcon = addBooleanSetting("icon", "Show Block Icon", true);

    public BlockIndicator() {
        super("block_indicator", "Block Indicator", "Show info about the block you're looking at",
                () -> class_1802.field_8831, 0.44, 0.06, Category.UTILITY);
    }

    @Override
    public boolean isVisible() {
        return client.field_1765 instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332;
    }

    @Override
    public void render(class_332 guiGraphics, boolean preview) {
        // Re-check the current hit result each frame; fall back to a dirt block otherwise.
        class_2680 block = null;
        if (client.field_1765 instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332
                && client.field_1687 != null) {
            class_2338 pos = hit.method_17777();
            block = client.field_1687.method_8320(pos);
        }

        // Without a block, a fixed "Dirt Block" label and its fallback icon keep the box drawable.
        String name = block != null ? block.method_26204().method_9518().getString() : "Dirt Block";
        class_1799 icon = block != null ? new class_1799(block.method_26204().method_8389()) : new class_1799(class_1802.field_8831);

        int textWidth = client.field_1772.method_1727(name);
        // Padding is 6 pixels on each side of the text, and the icon adds 18 more because the text
        // then starts at 24. Example: a 50-pixel name gives width 80 with the icon and 62 without.
        this.width = textWidth + (showIcon.getValue2() ? 30 : 12);
        this.height = 22;

        if (this.backgroundSetting.getValue2()) {
            DrawUtil.fillRoundedRect(guiGraphics, 0, 0, width, height, 3, backgroundColorSetting.getColor());
        }

        int textX = 6;
        if (showIcon.getValue2()) {
            guiGraphics.method_51427(icon, 4, 3);
            textX = 24;
        }
        guiGraphics.method_51433(client.field_1772, name, textX, 7,
                textColorSetting.getColor(), textShadowSetting.getValue2());
    }
}
