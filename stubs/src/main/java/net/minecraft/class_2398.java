// Stand-in for Minecraft's ParticleTypes (intermediary class_2398).
package net.minecraft;

/**
 * Each type is a bare instance, never registered in a registry.
 */
public class class_2398 {
    public static final class_2400 field_11201 = new class_2400();
    public static final class_2400 field_11202 = new class_2400();
    public static final class_2400 field_11204 = new class_2400();
    public static final class_2400 field_11205 = new class_2400();
    public static final class_2400 field_11207 = new class_2400();
    public static final class_2400 field_11208 = new class_2400();
    public static final class_2400 field_11214 = new class_2400();
    public static final class_2400 field_11215 = new class_2400();
    public static final class_2400 field_11220 = new class_2400();
    public static final class_2400 field_11224 = new class_2400();
    public static final class_2400 field_11236 = new class_2400();
    public static final class_2400 field_17909 = new class_2400();
    public static final class_2400 field_22246 = new class_2400();
    public static final class_2400 field_23956 = new class_2400();
    public static final class_2400 field_27783 = new class_2400();
    public static final class_2400 field_28013 = new class_2400();
    public static final class_2400 field_29642 = new class_2400();
    public static final class_2400 field_29644 = new class_2400();
    public static final class_2400 field_43379 = new class_2400();
    public static final class_2400 field_55880 = new class_2400();
    public static final class_2400 field_56509 = new class_2400();
}
