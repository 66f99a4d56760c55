// Stand-in for Minecraft's GameStateChangeS2CPacket (intermediary class_2668).
package net.minecraft;

public class class_2668 {
    public static final class_5402 field_25651 = new class_5402();

    private final class_5402 reason;

    public class_2668(class_5402 reason) { this.reason = reason; }

    public class_5402 method_11491() { return reason; }

    // Reason (chain-only: the type of field_25651 and method_11491).
    public static class class_5402 {
    }
}
