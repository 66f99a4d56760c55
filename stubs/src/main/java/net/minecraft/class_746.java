// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746).
// Host constructor for the start's --world: class_746(world, profile) places the player at 0.5/64/0.5 and adds it to the world.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
        world.entities.add(this);
    }

    /**
     * An overlay message is dropped here; the game shows it above the hotbar.
     */
    @Override public void method_7353(class_2561 message, boolean overlay) {
        if (!overlay) class_310.method_1551().field_1705.method_1743().method_1812(message);
    }
}
