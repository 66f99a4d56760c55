// Stand-in for Minecraft's Item subclass that places blocks (ShieldPriority's block group) (intermediary class_5634).
package net.minecraft;

public class class_5634 extends class_1792 {
    public class_5634(class_1792.class_1793 settings) { super(settings); }
}
