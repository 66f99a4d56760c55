// Stand-in for Fabric API's KeyBindingHelper: a mod's key binding joins the game's key list (the options' field_1839).
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Arrays;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    /**
     * Registering the same binding twice appends it twice in this stub, whereas Fabric API throws
     * when a binding or its translation key is registered again.
     */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        class_315 options = class_310.method_1551().field_1690;
        options.field_1839 = Arrays.copyOf(options.field_1839, options.field_1839.length + 1);
        options.field_1839[options.field_1839.length - 1] = keyBinding;
        return keyBinding;
    }
}
