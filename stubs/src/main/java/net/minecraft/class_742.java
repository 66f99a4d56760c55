// Stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) { super(world, profile); }

    public boolean method_31550() { return false; }
    /**
     * Gives null, where the game always gives skin textures and falls back to a default skin.
     */
    public class_8685 method_52814() { return null; }
}
