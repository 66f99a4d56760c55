// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334).
package net.minecraft;

/**
 * Bare keys with no registry id, unlike Minecraft, which registers each one.
 */
public class class_9334 {
    public static final class_9331<class_9288> field_49622 = new class_9331<>();
    public static final class_9331<class_9304> field_49633 = new class_9331<>();
    public static final class_9331<Integer> field_49639 = new class_9331<>();
    public static final class_9331<class_1844> field_49651 = new class_9331<>();
    public static final class_9331<class_4174> field_50075 = new class_9331<>();
    public static final class_9331<Object> field_53964 = new class_9331<>();
    public static final class_9331<class_10192> field_54196 = new class_9331<>();
    public static final class_9331<Object> field_56396 = new class_9331<>();
}
