// Stand-in for Minecraft's Item subclass that places blocks (ShieldPriority's block group) (intermediary class_1774).
package net.minecraft;

public class class_1774 extends class_1792 {
    public class_1774(class_1792.class_1793 settings) { super(settings); }
}
