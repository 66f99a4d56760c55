/*
 * Emits particles around the local player in the client world on each active call. A small stream
 * appears while the player moves, and a larger burst appears on the call where a jump starts,
 * detected by comparing the on-ground flag stored last call with the current one.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_2398;
import net.minecraft.class_5819;
import net.minecraft.class_746;

public class ConfettiPartyModule
extends ExperimentModule {
    private final SliderSetting amount = this.addPlainSlider("amount", "Amount", 8.0, 1.0, 40.0, 1.0);
    /**
     * Starts true, so the first active call can count as a takeoff. It is only updated on active
     * calls with a player and world, because the early return skips it.
     */
    private boolean wasOnGround = true;

    public ConfettiPartyModule() {
        super("exp_confetti", "Confetti Party", "Every step is a celebration", () -> class_1802.field_8639);
    }

    @Override
    public void handleStateChange(boolean active) {
        class_746 player = client.field_1724;
        if (!active || player == null || client.field_1687 == null) {
            return;
        }
        class_5819 random = player.method_59922();
        int count = 0;
        if (player.method_18798().method_37268() > 0.003) {
            // Movement stream: with amount 8, integer division gives 8/4 + 1 = 3 particles per
            // call, and amount 1 still gives 1.
            count += this.amount.getValue().intValue() / 4 + 1;
        }
        // Extra burst when the player just left the ground with upward speed
        if (this.wasOnGround && !player.method_24828() && player.method_18798().field_1351 > 0.2) {
            // Burst adds three times the amount, so 24 more at amount 8.
            count += this.amount.getValue().intValue() * 3;
        }
        this.wasOnGround = player.method_24828();
        for (int i = 0; i < count; ++i) {
            // Positions fall within half a block of the player horizontally and 0.2 to 1.8 above
            // its Y; velocities range up to ±0.2 sideways and from 0 to 0.4 upward.
            client.field_1687.method_8406(class_2398.field_11220, player.method_23317() + (random.method_43058() - 0.5), player.method_23318() + 0.2 + random.method_43058() * 1.6, player.method_23321() + (random.method_43058() - 0.5), (random.method_43058() - 0.5) * 0.4, random.method_43058() * 0.4, (random.method_43058() - 0.5) * 0.4);
        }
    }
}
