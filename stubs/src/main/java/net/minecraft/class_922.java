// Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922).
package net.minecraft;

public class class_922<T extends class_1297, S extends class_10017, M> extends class_897<T, S> implements class_3883<S, M> {
    protected class_922(class_5617.class_5618 context) { super(context); }
}
