// Stand-in for Minecraft's TooltipComponent (intermediary class_5684).
package net.minecraft;

public interface class_5684 {
    int method_32661(class_327 textRenderer);
    int method_32664(class_327 textRenderer);
    default void method_32666(class_327 textRenderer, int x, int y, int width, int height, class_332 context) {}
}
