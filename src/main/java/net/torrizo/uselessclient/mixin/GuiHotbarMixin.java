/*
 * After each hotbar slot's item is drawn, passes the slot's position and stack to the inventory
 * module for its item overlay, then to the drop-prevention module for its slot highlight, so the
 * highlight is painted last.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import net.torrizo.uselessclient.modules.DropPreventionModule;
import net.torrizo.uselessclient.modules.InventoryModule;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hotbar slot overlays, drawn after each hotbar item.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class GuiHotbarMixin {

    @Inject(method = "method_1762", at = @At("TAIL"))
    private void useless$hotbarSlot(class_332 graphics, int x, int y, class_9779 deltaTracker,
                                    class_1657 player, class_1799 stack, int slot,
                                    CallbackInfo ci) {
        InventoryModule inv = ModuleManager.getModule(InventoryModule.class);
        // Only null is checked, with no isActive test, so each render call runs whenever its
        // module exists.
        if (inv != null) inv.renderItemOverlay(graphics, x, y, stack);
        DropPreventionModule dp = ModuleManager.getModule(DropPreventionModule.class);
        if (dp != null) dp.renderSlotHighlight(graphics, player, x, y, stack);
    }
}
