// Stand-in for Minecraft's MonitorTracker (intermediary class_323): no monitors.
package net.minecraft;

public class class_323 {
    public class_313 method_1681(class_1041 window) { return null; }
}
