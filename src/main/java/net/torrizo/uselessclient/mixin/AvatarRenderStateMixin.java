/*
 * Attaches extra per-render data to class_10055 instances: a shield overlay color, plus an emote
 * animation with its playback time and blend weight. The class implements ShieldOverlayAccessor
 * and EmoteHolder, so other code casts a class_10055 to those interfaces to write the values
 * during extraction and read them back when rendering, as AvatarRendererMixin does for the
 * overlay.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_4608;
import net.torrizo.uselessclient.modules.Animation;
import net.torrizo.uselessclient.modules.EmoteHolder;
import net.torrizo.uselessclient.modules.ShieldOverlayAccessor;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
@Mixin(class_10055.class)
public class AvatarRenderStateMixin implements EmoteHolder, ShieldOverlayAccessor {

    @Unique
    private int useless$shieldOverlay = class_4608.field_21444;

    @Unique
    private @Nullable Animation useless$emote;
    @Unique
    private float useless$time;
    @Unique
    private float useless$weight;

    @Override
    public int useless$shieldOverlay() {
        return useless$shieldOverlay;
    }

    @Override
    public void useless$setShieldOverlay(int color) {
        this.useless$shieldOverlay = color;
    }

    @Override
    public void useless$setEmote(@Nullable Animation emote, float time, float weight) {
        this.useless$emote = emote;
        this.useless$time = time;
        this.useless$weight = weight;
    }

    @Override
    public @Nullable Animation useless$emote() {
        return useless$emote;
    }

    @Override
    public float useless$time() {
        return useless$time;
    }

    @Override
    public float useless$weight() {
        return useless$weight;
    }
}
