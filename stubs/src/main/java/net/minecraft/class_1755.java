// Stand-in for Minecraft's BucketItem (intermediary class_1755).
package net.minecraft;

public class class_1755 extends class_1792 {
}
