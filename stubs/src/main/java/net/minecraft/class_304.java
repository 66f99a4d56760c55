// Stand-in for Minecraft's KeyBinding (intermediary class_304).
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    static final List<class_304> ALL = new CopyOnWriteArrayList<>();
    private final String translationKey;
    private final class_3675.class_306 defaultKey;
    private final class_11900 category;
    private class_3675.class_306 boundKey;
    private volatile boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.defaultKey = type.method_1447(code);
        this.boundKey = defaultKey;
        this.category = category;
        ALL.add(this);
    }

    /** Host: a key went down or up; bindings on that (keyboard) key follow it and count presses. */
    public static void onKey(int keyCode, boolean pressed) {
        class_3675.setPressed(keyCode, pressed);
        for (class_304 binding : ALL) {
            class_3675.class_306 key = binding.boundKey;
            // Only bindings on keyboard keys follow onKey, so a binding moved to a mouse button
            // never turns pressed here, whereas Minecraft also drives bindings from mouse buttons.
            if (key.method_1442() != class_3675.class_307.field_1668 || key.method_1444() != keyCode) continue;
            synchronized (binding) {
                binding.pressed = pressed;
                if (pressed) binding.timesPressed++;
            }
        }
    }

    public static void method_1426() {}

    public synchronized boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
    public boolean method_1434() { return pressed; }
    public String method_1431() { return translationKey; }
    public class_3675.class_306 method_1429() { return defaultKey; }
    public void method_1422(class_3675.class_306 key) { this.boundKey = key; }
    public class_2561 method_16007() { return boundKey.method_27445(); }

    public static final class class_11900 {
        private final class_2960 id;

        private class_11900(class_2960 id) { this.id = id; }

        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}
