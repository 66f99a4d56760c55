// Stand-in for Minecraft's SharedConstants (intermediary class_155).
package net.minecraft;

public class class_155 {
    private static final class_6489 GAME_VERSION = new class_6489("1.21.11");

    public static class_6489 method_16673() { return GAME_VERSION; }
}
