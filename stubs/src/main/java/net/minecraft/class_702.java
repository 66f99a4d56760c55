// Stand-in for Minecraft's ParticleManager (intermediary class_702): spawns nothing.
package net.minecraft;

public class class_702 {
    public class_702() {}

    public void method_3061(class_1297 entity, class_2394 particle) {}
}
