/*
 * Adjusts the class_8685 that class_742.method_52814 returns. For the local player, it can swap
 * the skin for the one class_1068 gives for the player's UUID when NickHiderModule's hideSkin is
 * on. For any player with a cosmetic cape, it rebuilds the record with a cape texture from this
 * mod's namespace, optionally animated, and may also put the cape in the third slot.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import net.torrizo.uselessclient.modules.AnimationFrames;
import net.torrizo.uselessclient.modules.CosmeticProfile;
import net.torrizo.uselessclient.modules.CosmeticsModule;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.NickHiderModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public class AbstractClientPlayerSkinMixin {
    @ModifyReturnValue(method = "method_52814", at = @At("RETURN"))
    private class_8685 useless$cosmetics(class_8685 skin) {
        class_742 player = (class_742) (Object) this;
        // Identifies the local player by comparing the player's UUID with the one from class_310's
        // method_1548 result.
        boolean isSelf = player.method_5667().equals(class_310.method_1551().method_1548().method_44717());
        NickHiderModule nickHider = ModuleManager.getModule(NickHiderModule.class);
        if (isSelf && nickHider != null && nickHider.isActive() && nickHider.hideSkin.getValue()) {
            skin = class_1068.method_4648(player.method_5667());
        }
        CosmeticProfile profile = CosmeticProfile.forPlayer(player.method_5667());
        // A cape named "None" or a blank name keeps the skin's own cape data.
        if (profile != null && !profile.getCape().equals("None") && !profile.getCape().isBlank()) {
            // For example, "Ice Wings" becomes "cape/ice_wings". If AnimationFrames has durations
            // for that path, the frame index chosen by pickFrame is appended, for example
            // "cape/ice_wings_2".
            String capePath = "cape/" + profile.getCape().toLowerCase(Locale.ROOT).replace(' ', '_');
            int[] frames = AnimationFrames.frameDurations(capePath);
            if (frames != null) {
                capePath = capePath + "_" + AnimationFrames.pickFrame(frames);
            }
            class_2960 capeId = class_2960.method_60655("uselessclient", capePath);
            class_12079.class_10726 cape = new class_12079.class_10726(capeId);
            CosmeticsModule cosmetics = ModuleManager.getModule(CosmeticsModule.class);
            // If CosmeticsModule is not found, the cape is also used in the third slot; the
            // module's active state is not checked, only elytraCloak.
            boolean elytra = cosmetics == null || cosmetics.elytraCloak.getValue();
            // Keeps the first, fourth and fifth components and replaces the second with the cape.
            skin = new class_8685(skin.comp_1626(), cape, elytra ? cape : skin.comp_1628(), skin.comp_1629(), skin.comp_1630());
        }
        return skin;
    }
}
