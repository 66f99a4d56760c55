// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): tick progress is always 1.0.
package net.minecraft;

public class class_9779 {
    public class_9779() {}

    public float method_60637(boolean ignoreFreeze) { return 1.0F; }
}
