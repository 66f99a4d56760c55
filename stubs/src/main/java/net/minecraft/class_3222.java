// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222).
// Host constructor: class_3222(world, profile); class_1132 makes one and spawns it in its world.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3222 extends class_1657 {
    private class_1934 gameMode = class_1934.field_9215;

    public class_3222(class_3218 world, GameProfile profile) { super(world, profile); }

    public class_3218 method_51469() { return (class_3218) world; }
    public boolean method_7336(class_1934 gameMode) { boolean changed = this.gameMode != gameMode; this.gameMode = gameMode; return changed; }
}
