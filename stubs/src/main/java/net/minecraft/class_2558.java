// Stand-in for Minecraft's ClickEvent (intermediary class_2558).
package net.minecraft;

public class class_2558 {
    public record class_10606() {
    }
    public static class class_10607 {
    }
    public static class class_10608 {
    }
}
