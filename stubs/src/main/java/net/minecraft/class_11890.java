// Stand-in for Minecraft's PlayerLikeEntity / Avatar (intermediary class_11890).
package net.minecraft;

public class class_11890 extends class_1309 {
    public class_11890(class_1299<?> type, class_1937 world) { super(type, world); }
}
