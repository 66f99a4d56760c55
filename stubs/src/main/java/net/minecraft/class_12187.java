// Stand-in for Minecraft's text gizmo (intermediary class_12187, 1.21.11).
package net.minecraft;

import java.util.OptionalDouble;

public class class_12187 {
    /** The text style: colour, scale, left adjustment. */
    public static class class_12188 {
        private final int color;
        private final float scale;
        private final OptionalDouble adjustLeft;

        public class_12188(int color, float scale, OptionalDouble adjustLeft) {
            this.color = color;
            this.scale = scale;
            this.adjustLeft = adjustLeft;
        }

        public static class_12188 method_75566(int color) { return new class_12188(color, 1.0F, OptionalDouble.empty()); }
    }
}
