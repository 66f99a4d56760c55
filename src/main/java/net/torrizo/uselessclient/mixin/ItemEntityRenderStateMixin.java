/*
 * Adds three fields to the item render state through ItemEntityAccess. useless$set writes the
 * ground flag, age and item id together, and the three getters read them back unchanged.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10039;
import net.torrizo.uselessclient.modules.ItemEntityAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Stores a dropped item's ground state, age and item id on its render state. */
@Environment(EnvType.CLIENT)
@Mixin(class_10039.class)
public class ItemEntityRenderStateMixin implements ItemEntityAccess {

    @Unique private boolean useless$onGround;
    @Unique private int useless$age;
    /**
     * Starts as the empty string, so the getter gives a non-null value before the first
     * useless$set call.
     */
    @Unique private String useless$itemId = "";

    @Override
    public void useless$set(boolean onGround, int age, String itemId) {
        this.useless$onGround = onGround;
        this.useless$age = age;
        this.useless$itemId = itemId;
    }

    @Override public boolean useless$onGround() { return useless$onGround; }
    @Override public int useless$age() { return useless$age; }
    @Override public String useless$itemId() { return useless$itemId; }
}
