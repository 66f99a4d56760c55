// Stand-in for Minecraft's BlankNumberFormat (intermediary class_9020).
package net.minecraft;

public class class_9020 implements class_9022 {
    public static final class_9020 field_47557 = new class_9020();
}
