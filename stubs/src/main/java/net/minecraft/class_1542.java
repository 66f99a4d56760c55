// Stand-in for Minecraft's ItemEntity (intermediary class_1542).
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.field_6052, world);
        this.stack = stack;
        method_5641(x, y, z, 0.0F, 0.0F);
    }

    public class_1799 method_6983() { return stack; }
    /**
     * Reads the entity age here; Minecraft keeps a separate item age.
     */
    public int method_6985() { return field_6012; }
    public static float method_27314(float age, float uniqueOffset) { return age / 20.0F + uniqueOffset; }
}
