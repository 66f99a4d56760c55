// Stand-in for Minecraft's InventoryScreen (intermediary class_490).
package net.minecraft;

public class class_490 extends class_465 {
    public class_490(class_1657 player) { super(class_2561.method_43471("container.crafting")); }

    /**
     * Draws nothing, whereas Minecraft renders the entity inside the box.
     */
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float scale, float mouseX, float mouseY, class_1309 entity) {}
}
