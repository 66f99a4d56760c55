// Stand-in for Minecraft's RealmsMainScreen (intermediary class_4325).
package net.minecraft;

public class class_4325 extends class_437 {
    private final class_437 parent;

    public class_4325(class_437 parent) {
        super(class_2561.method_43471("menu.online"));
        this.parent = parent;
    }
}
