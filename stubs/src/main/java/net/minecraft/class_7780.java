// Stand-in for Minecraft's CombinedDynamicRegistries (intermediary class_7780); chain-only: return type of SaveLoader.comp_358.
package net.minecraft;

public class class_7780 {
    private final class_5455.class_6890 combined = new class_5455.class_6890() {};

    public class_5455.class_6890 method_45926() { return combined; }
}
