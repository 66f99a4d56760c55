// Stand-in for Minecraft's OrderedRenderCommandQueue (intermediary class_11659): submitted work is dropped.
package net.minecraft;

import java.util.function.BiConsumer;

public class class_11659 {
    public void method_73483(class_4587 matrices, class_1921 layer, BiConsumer<class_4587.class_4665, class_4588> custom) {}
}
