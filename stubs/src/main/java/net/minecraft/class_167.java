// Stand-in for Minecraft's AdvancementProgress (intermediary class_167).
package net.minecraft;

import java.util.List;

public class class_167 {
    public boolean method_740() { return false; }
    public Iterable<String> method_731() { return List.of(); }
}
