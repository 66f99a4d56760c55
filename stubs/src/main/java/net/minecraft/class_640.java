// Stand-in for Minecraft's PlayerListEntry (intermediary class_640).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private int latency;

    public class_640(GameProfile profile) { this.profile = profile; }

    /**
     * Latency is never set in this stub, so this always gives 0, unlike the game, where server
     * updates set it.
     */
    public int method_2959() { return latency; }
    public GameProfile method_2966() { return profile; }
}
