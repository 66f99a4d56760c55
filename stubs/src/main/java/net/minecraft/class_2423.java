// Stand-in for Minecraft's NetherPortalBlock (intermediary class_2423).
package net.minecraft;

public class class_2423 extends class_2248 {
}
