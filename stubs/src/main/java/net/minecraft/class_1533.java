// Stand-in for Minecraft's ItemFrameEntity (intermediary class_1533).
package net.minecraft;

public class class_1533 extends class_1297 {
    public class_1533(class_1299<? extends class_1533> type, class_1937 world) { super(type, world); }
}
