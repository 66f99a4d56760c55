// Stand-in for Minecraft's FeatureRenderer (intermediary class_3887).
package net.minecraft;

public class class_3887<S, M> {
}
