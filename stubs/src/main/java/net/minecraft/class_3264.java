// Stand-in for Minecraft's ResourceType (intermediary class_3264).
package net.minecraft;

/**
 * One constant only; Minecraft's enum has two.
 */
public enum class_3264 {
    field_14188
}
