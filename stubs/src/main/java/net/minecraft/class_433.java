// Stand-in for Minecraft's GameMenuScreen (intermediary class_433).
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean field_19319;

    public class_433(boolean showMenu) {
        super(class_2561.method_43471(showMenu ? "menu.game" : "menu.paused"));
        this.field_19319 = showMenu;
    }
}
