// Stand-in for Minecraft's ? (badge icon/atlas sprite ref, 1.21.9+) (intermediary class_11719).
package net.minecraft;

public class class_11719 {
    public static class class_11721 {
    }
}
