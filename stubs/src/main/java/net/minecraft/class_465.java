// Stand-in for Minecraft's HandledScreen (intermediary class_465).
package net.minecraft;

public class class_465 extends class_437 {
    protected class_465(class_2561 title) { super(title); }
}
