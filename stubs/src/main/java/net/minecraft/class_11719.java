// Stand-in for Minecraft's text sprite source (intermediary class_11719, 1.21.9+).
package net.minecraft;

public class class_11719 {
    /** An atlas sprite source named by its identifier. */
    public static class class_11721 extends class_11719 {
        private final class_2960 id;

        public class_11721(class_2960 id) { this.id = id; }
    }
}
