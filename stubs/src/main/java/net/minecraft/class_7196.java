// Stand-in for Minecraft's IntegratedServerLoader (intermediary class_7196); opens no world.
package net.minecraft;

public class class_7196 {
    public void method_57784(String levelName, Runnable onCancel) {}
}
