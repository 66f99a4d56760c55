// Stand-in for Minecraft's DefaultSkinHelper (intermediary class_1068): one default skin without textures.
package net.minecraft;

import java.util.UUID;

public class class_1068 {
    private static final class_8685 DEFAULT = new class_8685(null, null, null, "wide", false);

    public static class_8685 method_4648(UUID uuid) { return DEFAULT; }
}
