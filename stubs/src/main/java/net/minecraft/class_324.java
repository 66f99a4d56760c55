// Stand-in for Minecraft's BlockColors (intermediary class_324; only reached through class_310.method_1505): no tints.
package net.minecraft;

public class class_324 {
    public class_324() {}

    public int method_1697(class_2680 state, class_1937 world, class_2338 pos, int tintIndex) { return -1; }
}
