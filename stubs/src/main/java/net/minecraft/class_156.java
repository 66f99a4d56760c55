// Stand-in for Minecraft's Util (intermediary class_156).
package net.minecraft;

import java.io.File;
import java.nio.file.Path;

public class class_156 {
    private static final class_158 OPERATING_SYSTEM = new class_158();

    public static long method_658() { return System.nanoTime() / 1_000_000L; }
    public static class_158 method_668() { return OPERATING_SYSTEM; }

    // OperatingSystem: the stand-in opens no browser or file manager.
    public static class class_158 {
        public void method_60932(Path path) {}
        public void method_670(String uri) {}
        public void method_672(File file) {}
    }
}
