// Stand-in for Minecraft's ComponentType (intermediary class_9331): an identity key into an item stack's components.
package net.minecraft;

public class class_9331<T> {
}
