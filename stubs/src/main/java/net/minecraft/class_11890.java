// Stand-in for Minecraft's PlayerLikeEntity (intermediary class_11890).
package net.minecraft;

public class class_11890 extends class_1309 {
}
