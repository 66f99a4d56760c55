// Stand-in for Minecraft's ServerWorld (intermediary class_3218).
// Host constructor: class_3218(server, key), made by class_1132 for its overworld.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) { super(key, new class_5217()); this.server = server; }

    @Override public MinecraftServer method_8503() { return server; }
    public void method_29199(long timeOfDay) { method_8401().timeOfDay = timeOfDay; }
    public void method_8497(int chunkX, int chunkZ) { }
}
