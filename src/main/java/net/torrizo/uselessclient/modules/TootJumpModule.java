/*
 * Plays a sound and a small particle puff in the client world only, on the call where the local
 * player starts a jump. A jump start means the player was on the ground last call, is off it now,
 * and has vertical speed above 0.2.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_2398;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_746;

public class TootJumpModule
extends ExperimentModule {
    private final SliderSetting volume = this.addSlider("volume", "Volume", 80.0, 0.0, 100.0, 5.0, "%");
    private boolean wasOnGround = true;

    public TootJumpModule() {
        super("exp_fart_jump", "Toot Jump", "Every jump comes with a little... toot. Only you can hear it", () -> class_1802.field_8099);
    }

    @Override
    public void handleStateChange(boolean active) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            return;
        }
        // The on-ground flag updates even on inactive calls, so enabling the module mid-air
        // doesn't count as a fresh takeoff.
        boolean jumped = this.wasOnGround && !player.method_24828() && player.method_18798().field_1351 > 0.2;
        this.wasOnGround = player.method_24828();
        if (!active || !jumped) {
            return;
        }
        class_5819 random = player.method_59922();
        // A volume slider of 80 gives 0.8, and the pitch is 0.5 plus up to 0.25 of random spread.
        client.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(), (class_3414)class_3417.field_14624.comp_349(), class_3419.field_15248, this.volume.getValue().floatValue() / 100.0f, 0.5f + random.method_43057() * 0.25f, false);
        // Eight particles within 0.2 of the player horizontally and 0.1 above its Y, with slight
        // sideways drift and a small downward speed.
        for (int i = 0; i < 8; ++i) {
            client.field_1687.method_8406(class_2398.field_11204, player.method_23317() + (random.method_43058() - 0.5) * 0.4, player.method_23318() + 0.1, player.method_23321() + (random.method_43058() - 0.5) * 0.4, (random.method_43058() - 0.5) * 0.08, -0.02, (random.method_43058() - 0.5) * 0.08);
        }
    }
}
