// Stand-in for Minecraft's NetherPortal (intermediary class_2424): no frame is ever found.
package net.minecraft;

import java.util.Optional;

public class class_2424 {
    public static Optional<class_2424> method_30485(class_1937 world, class_2338 pos, class_2350.class_2351 axis) { return Optional.empty(); }
    public void method_10363(class_1937 world) { }
}
