// Stand-in for Minecraft's ButtonWidget (intermediary class_4185).
package net.minecraft;

public class class_4185 extends class_4264 {
    protected final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    @Override
    public void method_25306() { onPress.onPress(this); }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int width = 150;

        public class_7840(class_2561 message, class_4241 onPress) { this.message = message; this.onPress = onPress; }

        public class_7840 method_46432(int width) { this.width = width; return this; }
        public class_4185 method_46431() { return new class_4185(0, 0, width, 20, message, onPress); }
    }
}
