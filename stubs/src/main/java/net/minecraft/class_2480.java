// Stand-in for Minecraft's ShulkerBoxBlock (intermediary class_2480).
package net.minecraft;

public class class_2480 extends class_2248 {
    private final class_1767 color;

    public class_2480(class_1767 color, class_4970.class_2251 settings) { super(settings); this.color = color; }

    public class_1767 method_10528() { return color; }
}
