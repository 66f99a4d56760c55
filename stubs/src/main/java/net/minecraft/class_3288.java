// Stand-in for Minecraft's ResourcePackProfile (intermediary class_3288).
package net.minecraft;

public class class_3288 {
}
