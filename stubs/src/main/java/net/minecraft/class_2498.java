// Stand-in for Minecraft's BlockSoundGroup (intermediary class_2498): plain instances.
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11537 = new class_2498();
    public static final class_2498 field_11544 = new class_2498();
    public static final class_2498 field_22150 = new class_2498();
    public static final class_2498 field_29033 = new class_2498();
}
