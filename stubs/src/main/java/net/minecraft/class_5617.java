// Stand-in for Minecraft's EntityRendererFactory (intermediary class_5617).
package net.minecraft;

public class class_5617 {
    public static class class_5618 {
    }
}
