// Stand-in for Minecraft's FeatureRendererContext (intermediary class_3883).
package net.minecraft;

public interface class_3883<S, M> {
}
