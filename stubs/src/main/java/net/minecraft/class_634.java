// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634); sends nothing, knows no other players.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class class_634 {
    private final class_2535 connection = new class_2535();

    public class_640 method_2871(UUID uuid) { return null; }
    public Collection<class_640> method_2880() { return List.of(); }
    public void method_45729(String message) {}
    public void method_45730(String command) {}
    public class_2535 method_48296() { return connection; }
}
