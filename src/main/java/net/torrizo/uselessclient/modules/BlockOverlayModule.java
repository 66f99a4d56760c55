/*
 * Fills the block under the crosshair during each world render pass. This happens only when Fill
 * Block is on and client.field_1765 is a class_3965 of type field_1332. Each box of that block's
 * shape, placed with method_996(pos) and method_1014(0.002), goes to class_12180.method_75541 in
 * the fill colour.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_12179;
import net.minecraft.class_12180;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_265;
import net.minecraft.class_3965;

public class BlockOverlayModule extends Module implements WorldRenderDispatcher.WorldRenderable {

    public final ColorSetting outlineColor = addColorSetting("outline", "Outline Color", 0xFF2F7DF6);
    public final SliderSetting outlineWidth = addDoubleSetting("width", "Outline Width", 3.0, 1.0, 10.0, 0.5);
    private final BooleanSetting fillBlock = addBooleanSetting("fill", "Fill Block", true);
    private final ColorSetting fillColor = (ColorSetting) addColorSetting("fill_color", "Fill Color", 0x302F7DF6).visibleWhen(this.fillBlock::getValue2);

    public BlockOverlayModule() {
        super("block_overlay", "Block Overlay", "Add overlay and outline to blocks", () -> class_1802.field_8280, Category.VISUAL);
    }

    @Override
    public void render(float tickDelta) {
        // Any other hit type, or Fill Block switched off, means nothing is drawn this frame.
        if (!this.fillBlock.getValue2() || !(this.client.field_1765 instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) return;

        class_2338 pos = hit.method_17777();
        class_265 shape = this.client.field_1687.method_8320(pos).method_26218(this.client.field_1687, pos);
        // An empty shape has no boxes to fill, so the method returns early.
        if (shape.method_1110()) return;

        // A shape made of several boxes gets one fill call per box.
        for (class_238 box : shape.method_1090())
            class_12180.method_75541(box.method_996(pos).method_1014(0.002), class_12179.method_75539(this.fillColor.getValue2()));
    }
}
