// Stand-in for Minecraft's ExperienceBottleItem (intermediary class_1779).
package net.minecraft;

public class class_1779 extends class_1792 {
    public class_1779(class_1792.class_1793 settings) { super(settings); }
}
