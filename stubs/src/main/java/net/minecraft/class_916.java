// Stand-in for Minecraft's ItemEntityRenderer (intermediary class_916): renders nothing.
package net.minecraft;

public class class_916 {
    public static void method_72986(class_4587 matrices, class_11659 queue, int light, class_10039 state, class_5819 random, class_238 box) {}
}
