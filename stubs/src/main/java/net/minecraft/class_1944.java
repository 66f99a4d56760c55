// Stand-in for Minecraft's LightType (intermediary class_1944).
package net.minecraft;

public class class_1944 {
}
