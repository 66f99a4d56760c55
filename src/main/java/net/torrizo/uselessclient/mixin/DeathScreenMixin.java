/*
 * Adds a line of text after the death screen draws, taking the coordinates string from the
 * DeathInfoHud module. Nothing is drawn unless the module exists, is active, has showOnDeathScreen
 * on, and holds non-empty coordinates.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_418;
import net.torrizo.uselessclient.modules.DeathInfoHud;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_418.class)
public class DeathScreenMixin {

    /**
     * Draws the last known death coordinates under the death message.
     */
    @Inject(method = "method_25394", at = @At("TAIL"))
    private void useless$coords(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        DeathInfoHud module = ModuleManager.getModule(DeathInfoHud.class);
        if (module == null || !module.isActive() || !module.showOnDeathScreen.getValue()
                || module.deathCoords.isEmpty()) {
            return;
        }
        class_327 font = class_310.method_1551().field_1772;
        String text = "Coordinates: " + module.deathCoords;
        // Centers the text horizontally: for a 320-wide surface and 100-wide text, x = (320 - 100)
        // / 2 = 110; y stays at 115 whatever the screen height.
        int x = (graphics.method_51421() - font.method_1727(text)) / 2;
        graphics.method_51433(font, text, x, 115, 0xFFFFFFFF, true);
    }
}
