// Stand-in for Minecraft's World (intermediary class_1937).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class class_1937 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "the_nether"));
    public final class_5819 field_9229 = class_5819.method_43047();
    final List<class_1297> entities = new ArrayList<>();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final class_5321<class_1937> key;
    private final class_5217 properties;
    private final class_9088 tickManager = new class_9088();

    protected class_1937(class_5321<class_1937> key, class_5217 properties) { this.key = key; this.properties = properties; }

    public class_5321<class_1937> method_27983() { return key; }
    public class_5217 method_8401() { return properties; }
    public class_9088 method_54719() { return tickManager; }
    public MinecraftServer method_8503() { return null; }
    public long method_8532() { return properties.method_217(); }
    public int method_31607() { return -64; }
    public int method_31600() { return 319; }
    /** The height above the top block set in the column; the bottom of the world where it holds none. */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        return blocks.entrySet().stream().filter(e -> e.getKey().method_10263() == x && e.getKey().method_10260() == z && !e.getValue().method_26215())
                .mapToInt(e -> e.getKey().method_10264() + 1).max().orElse(method_31607());
    }
    /**
     * Every chunk counts as loaded here, whereas Minecraft asks the chunk manager.
     */
    public boolean method_8393(int chunkX, int chunkZ) { return true; }
    public boolean method_8311(class_2338 pos) { return true; }
    public boolean method_8419() { return false; }
    /**
     * Light is always full here, whereas Minecraft reads the lighting engine.
     */
    public int method_8314(class_1944 type, class_2338 pos) { return 15; }
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }
    public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }
    /**
     * Flags are ignored and true is always returned here, whereas Minecraft returns false for
     * positions outside the height range or when the state does not change.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) { blocks.put(pos.method_10062(), state); return true; }
    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }
    public boolean method_8649(class_1297 entity) { entity.world = this; entities.add(entity); return true; }
    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id) return e;
        return null;
    }
    public class_1657 method_18470(java.util.UUID uuid) {
        for (class_1297 e : entities) if (e instanceof class_1657 p && p.method_5667().equals(uuid)) return p;
        return null;
    }
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) { }
    public void method_8396(class_1297 source, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) { }
}
