// Stand-in for Minecraft's Team (intermediary class_268); reached only via class_1297.method_5781.
package net.minecraft;

public class class_268 {
}
