// Stand-in for Minecraft's ClientWorld (intermediary class_638).
// Host constructor for the start's --world: class_638() is an overworld holding no blocks; class_746 adds itself to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    public static final class_2561 field_61021 = class_2561.method_43471("multiplayer.status.quitting");
    private static final class_6880<class_1959> PLAINS = class_6880.method_40223(new class_1959());
    private final class_2874 dimension = new class_2874(false);

    public class_638() { super(class_1937.field_25179, new class_5271()); }

    public Iterable<class_1297> method_18112() { return new ArrayList<>(entities); }
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_742 p) players.add(p);
        return players;
    }
    /**
     * Every position gives the same biome entry.
     */
    public class_6880<class_1959> method_23753(class_2338 pos) { return PLAINS; }
    public class_2874 method_8597() { return dimension; }
    public long method_75260() { return 0L; }
    /**
     * Plays nothing, whereas Minecraft's client world plays the sound locally.
     */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) { }

    public static class class_5271 extends class_5217 {
    }
}
