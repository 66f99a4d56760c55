// Stand-in for Minecraft's ProfileComponent (intermediary class_9296).
package net.minecraft;

import java.util.UUID;

public class class_9296 {
    private final UUID id;

    private class_9296(UUID id) { this.id = id; }

    public static class_9296 method_73312(UUID id) { return new class_9296(id); }
}
