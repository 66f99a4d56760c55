// Stand-in for Fabric API's KeyBindingHelper: a mod's key binding (every class_304 already keeps itself in its list).
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        return keyBinding;
    }
}
