// Stand-in for Minecraft's AccessibilityOptionsScreen (intermediary class_440).
package net.minecraft;

public class class_440 extends class_437 {
    private final class_437 parent;
    private final class_315 settings;

    public class_440(class_437 parent, class_315 settings) {
        super(class_2561.method_43471("options.accessibility.title"));
        this.parent = parent;
        this.settings = settings;
    }
}
