// Stand-in for Minecraft's IntegratedServer (intermediary class_1132).
// Host constructor for the start's --world: class_1132(worldDir, profile) makes an overworld class_3218 holding a class_3222 of that profile,
// and a class_3218 for each data/<namespace>/dimension/<name>.json of the mods on the class path.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    private final Path worldDir;
    private int lanPort = -1;

    public class_1132(Path worldDir, GameProfile profile) {
        this.worldDir = worldDir;
        this.saveProperties = new class_5219(worldDir.getFileName().toString());
        class_3218 overworld = new class_3218(this, class_1937.field_25179);
        worlds.put(class_1937.field_25179, overworld);
        class_3222 player = new class_3222(overworld, profile);
        overworld.method_8649(player);
        playerManager.players.add(player);
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            mod.findPath("data").ifPresent(this::addDimensions);
        }
    }

    private void addDimensions(Path data) {
        try (Stream<Path> files = Files.walk(data, 3)) {
            files.map(data::relativize).filter(f -> f.getNameCount() == 3 && f.getName(1).toString().equals("dimension") && f.toString().endsWith(".json"))
                    .map(f -> class_5321.method_29179(class_7924.field_41223, class_2960.method_60655(f.getName(0).toString(), f.getName(2).toString().replaceFirst("\\.json$", ""))))
                    .forEach(key -> worlds.putIfAbsent(key, new class_3218(this, key)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** isPublished: opened to LAN by {@link #method_3763}. */
    public boolean method_3860() { return lanPort >= 0; }
    public class_1934 method_3790() { return class_1934.field_9215; }
    /** openToLan: keeps the port, if it is free. */
    public boolean method_3763(class_1934 gameMode, boolean cheats, int port) {
        // Only tests the port by binding and releasing it, where Minecraft's IntegratedServer
        // starts listening on it and announces the game on LAN.
        try (ServerSocket free = new ServerSocket(port)) {
            lanPort = port;
            return true;
        } catch (IOException | IllegalArgumentException taken) {
            return false;
        }
    }
    /**
     * Ignores its argument and gives the world folder, where Minecraft resolves each save path
     * inside it.
     */
    public Path method_27050(class_5218 path) { return worldDir; }
}
