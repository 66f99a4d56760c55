// Stand-in for Minecraft's InputUtil (intermediary class_3675).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class class_3675 {
    private static final Map<Integer, String> NAMES = new HashMap<>();
    private static final Set<Integer> PRESSED = ConcurrentHashMap.newKeySet();

    static {
        for (char c = 'a'; c <= 'z'; c++) NAMES.put((int) Character.toUpperCase(c), String.valueOf(c));
        for (char c = '0'; c <= '9'; c++) NAMES.put((int) c, String.valueOf(c));
        for (int i = 1; i <= 12; i++) NAMES.put(289 + i, "f" + i);
        for (String pair : ("32 space,39 apostrophe,44 comma,45 minus,46 period,47 slash,59 semicolon,61 equal,96 grave.accent,"
                + "256 escape,257 enter,258 tab,259 backspace,260 insert,261 delete,262 right,263 left,264 down,265 up,"
                + "266 page.up,267 page.down,268 home,269 end,280 caps.lock,340 left.shift,341 left.control,342 left.alt,"
                + "344 right.shift,345 right.control,346 right.alt").split(",")) {
            String[] parts = pair.split(" ");
            NAMES.put(Integer.parseInt(parts[0]), parts[1]);
        }
    }

    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);

    static void setPressed(int code, boolean pressed) {
        if (pressed) PRESSED.add(code); else PRESSED.remove(code);
    }

    /**
     * This reads the set filled by setPressed and ignores window, while Minecraft asks GLFW for
     * that window's key state.
     */
    public static boolean method_15987(class_1041 window, int code) { return PRESSED.contains(code); }

    public static class_306 method_15985(class_11908 input) { return class_307.field_1668.method_1447(input.comp_4795()); }

    /** Key from its translation key, e.g. "key.keyboard.r" or "key.mouse.left". */
    public static class_306 method_15981(String translationKey) {
        if (translationKey.startsWith("key.mouse.")) {
            String name = translationKey.substring(10);
            int code = switch (name) {
                case "left" -> 0;
                case "right" -> 1;
                case "middle" -> 2;
                default -> name.matches("\\d+") ? Integer.parseInt(name) - 1 : -1;
            };
            return class_307.field_1672.method_1447(code);
        }
        String name = translationKey.startsWith("key.keyboard.") ? translationKey.substring(13) : translationKey;
        for (Map.Entry<Integer, String> entry : NAMES.entrySet()) {
            if (entry.getValue().equals(name)) return class_307.field_1668.method_1447(entry.getKey());
        }
        // An unmatched name gives the unknown key here, while Minecraft throws
        // IllegalArgumentException.
        return field_16237;
    }

    public static final class class_306 {
        private final class_307 type;
        private final int code;
        private final String translationKey;

        class_306(class_307 type, int code, String translationKey) {
            this.type = type;
            this.code = code;
            this.translationKey = translationKey;
        }

        public class_307 method_1442() { return type; }
        public int method_1444() { return code; }
        public class_2561 method_27445() {
            String name = translationKey.substring(translationKey.lastIndexOf('.') + 1);
            // Single-char keyboard names come back uppercased as literal text, while Minecraft
            // asks GLFW for the key's name.
            return type == class_307.field_1668 && name.length() == 1
                    ? class_2561.method_43470(name.toUpperCase()) : class_2561.method_43471(translationKey);
        }
    }

    public enum class_307 {
        field_1668, field_1671, field_1672;

        private final Map<Integer, class_306> keys = new ConcurrentHashMap<>();

        public class_306 method_1447(int code) {
            return keys.computeIfAbsent(code, c -> new class_306(this, c, this == field_1672
                    ? (c == 0 ? "key.mouse.left" : c == 1 ? "key.mouse.right" : c == 2 ? "key.mouse.middle" : "key.mouse." + (c + 1))
                    : c == -1 ? "key.keyboard.unknown" : "key.keyboard." + NAMES.getOrDefault(c, String.valueOf(c))));
        }
    }
}
