// Stand-in for Minecraft's Blocks (intermediary class_2246): plain instances.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = new class_2248(class_4970.class_2251.method_9637());
    public static final class_2248 field_10316 = new class_2423(class_4970.class_2251.method_9637());
    public static final class_2248 field_10540 = new class_2248(class_4970.class_2251.method_9637());
}
