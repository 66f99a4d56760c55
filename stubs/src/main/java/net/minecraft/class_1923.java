// Stand-in for Minecraft's ChunkPos (intermediary class_1923).
package net.minecraft;

public class class_1923 {
    public final int field_9181, field_9180;

    public class_1923(int x, int z) { field_9181 = x; field_9180 = z; }
}
