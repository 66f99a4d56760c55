/*
 * Before each call of class_4224.method_19650 on a sound channel, hands the channel's int field
 * field_18893 to SoundFilters.applyToSource, so the filters are applied before the method's own
 * work.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4224;
import net.torrizo.uselessclient.modules.SoundFilters;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4224.class)
public class ChannelMixin {

    @Shadow
    @Final
    private int field_18893;

    @Inject(method = "method_19650", at = @At("HEAD"))
    private void useless$filters(CallbackInfo ci) {
        SoundFilters.applyToSource(field_18893);
    }
}
