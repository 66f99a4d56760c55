/*
 * Registers the item physics module with a single public toggle for random rotation on the ground;
 * the class defines no behaviour of its own.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class ItemPhysic extends Module {
    public final BooleanSetting randomRotation = addBooleanSetting("rotate", "Random Rotation on Ground", true);

    public ItemPhysic() {
        super("itemphysic", "Item Physic", "Cool item dropping physics", () -> {
            return class_1802.field_8620;
        }, Category.VISUAL, new Category[0]);
    }
}
