// Stand-in for Minecraft's TntEntity (intermediary class_1541).
package net.minecraft;

public class class_1541 extends class_1297 {
    private int fuse = 80;

    public class_1541(class_1299<? extends class_1541> type, class_1937 world) { super(type, world); }

    public int method_6969() { return fuse; }
}
