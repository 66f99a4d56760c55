// Stand-in for Minecraft's IntegratedServer (intermediary class_1132).
// Host constructor for the start's --world: class_1132(worldDir, profile) makes an overworld class_3218 holding a class_3222 of that profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    private final Path worldDir;

    public class_1132(Path worldDir, GameProfile profile) {
        this.worldDir = worldDir;
        this.saveProperties = new class_5219(worldDir.getFileName().toString());
        class_3218 overworld = new class_3218(this, class_1937.field_25179);
        worlds.put(class_1937.field_25179, overworld);
        class_3222 player = new class_3222(overworld, profile);
        overworld.method_8649(player);
        playerManager.players.add(player);
    }

    public boolean method_3860() { return false; }
    public class_1934 method_3790() { return class_1934.field_9215; }
    public boolean method_3763(class_1934 gameMode, boolean cheats, int port) { return false; }
    public Path method_27050(class_5218 path) { return worldDir; }
}
