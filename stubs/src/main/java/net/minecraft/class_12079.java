// Stand-in for Minecraft's AssetInfo (intermediary class_12079).
package net.minecraft;

public class class_12079 {
    /** A texture asset named by its identifier. */
    public record class_10726(class_2960 comp_3627) {
    }
}
