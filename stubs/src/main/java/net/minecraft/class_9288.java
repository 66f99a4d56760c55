// Stand-in for Minecraft's ContainerComponent (intermediary class_9288).
package net.minecraft;

public class class_9288 {
}
