// Stand-in for Minecraft's ActionResult (intermediary class_1269).
package net.minecraft;

/**
 * Only a pass result exists.
 */
public class class_1269 {
    public static final class_1269 field_5811 = new class_1269("PASS");
    private final String name;

    private class_1269(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
