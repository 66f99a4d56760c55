// Stand-in for Minecraft's Item subclass (ShieldPriority's other group) (intermediary class_7430).
package net.minecraft;

public class class_7430 extends class_1792 {
    public class_7430(class_1792.class_1793 settings) { super(settings); }
}
