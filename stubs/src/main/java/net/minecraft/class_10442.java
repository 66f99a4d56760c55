// Stand-in for Minecraft's ItemModelManager (intermediary class_10442; only reached through class_310.method_65386).
package net.minecraft;

public class class_10442 {
    public class_10442() {}

    public void method_65598(class_10444 state, class_1799 stack, class_811 mode, class_1937 world, class_1309 entity, int seed) {}
}
