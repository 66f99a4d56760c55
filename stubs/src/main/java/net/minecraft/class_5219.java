// Stand-in for Minecraft's SaveProperties (intermediary class_5219).
package net.minecraft;

public class class_5219 {
    private final String levelName;

    public class_5219(String levelName) { this.levelName = levelName; }

    public String method_150() { return levelName; }
}
