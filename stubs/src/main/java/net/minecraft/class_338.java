// Stand-in for Minecraft's ChatHud (intermediary class_338).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final class_310 client;
    private final List<class_303> field_2061 = new ArrayList<>();
    private int field_2066;

    public class_338(class_310 client) { this.client = client; }

    // Keeps the line (newest first) and prints it, so a run's chat can be read on stdout.
    public void method_1812(class_2561 message) { method_44811(message, null, null); }
    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        // Stored lines have no cap here, unlike Minecraft, which trims chat history to 100.
        field_2061.add(0, new class_303(message));
        System.out.println("[CHAT] " + message.getString());
    }
    public void method_1802(int scroll) { field_2066 += scroll; }
    public void method_1820() { field_2066 = 0; }
    public static int method_1818(double heightOption) { return (int) Math.floor(heightOption * 160.0 + 20.0); }

    // Type of ChatHud's line-drawing callback (only named in a mixin descriptor).
    public interface class_12233 {
    }
}
