/*
 * Animates the hotbar selection so it slides between slots instead of jumping. Each getSlotOffset
 * call moves a fractional slotPosition toward the requested slot, using the wall-clock time since
 * the previous call, and returns the remaining gap in pixels. slotPosition, velocity, lastSlot and
 * lastNanoTime carry over between calls, so the timing only holds if the method runs once per
 * drawn frame. The style and speed settings choose and scale one of three easing laws. onDisable
 * resets slotPosition so that the next call snaps to the slot.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class HotbarTravel extends Module {
    private final ChoiceSetting motionStyle = addModeSetting("style", "Motion", "Smooth", new String[]{"Smooth", "Linear", "Bouncy"});
    private final SliderSetting speed = addDoubleSetting("speed", "Speed", 5.0, 1.0, 10.0, 1.0);
    /**
     * When on, a change of more than four slots goes the short way past the end of the hotbar: 8
     * to 0 moves one slot instead of eight.
     */
    private final BooleanSetting wrapAround = addBooleanSetting("wrap", "Short Way at the Ends (8 -> 0)", false);

    /**
     * -1 means there is no animation state, so the next getSlotOffset snaps to the slot.
     */
    private float slotPosition = -1.0F;
    private float velocity;
    private int lastSlot = -1;
    /**
     * Zero until the first call, which then reports dt as 0 and snaps.
     */
    private long lastNanoTime;

    public HotbarTravel() {
        super("hotbar_travel", "Hotbar Travel", "The hotbar selection slides to the new slot instead of jumping", () -> class_1802.field_8557, Category.VISUAL, new Category[0]);
        this.hidden = true;
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    /**
     * Returns the animated offset of the selection from the given slot,
     * scaled by the 20 pixel slot spacing.
     */
    public float getSlotOffset(int slot) {
        long now = System.nanoTime();
        // Frame time in seconds, capped at 0.1 so a long pause, for example 2 s, advances the
        // animation by one 100 ms step instead of jumping past the target.
        float dt = this.lastNanoTime == 0L ? 0.0F : Math.min(0.1F, (float) (now - this.lastNanoTime) / 1.0E9F);
        this.lastNanoTime = now;

        // First call, the call after a reset, or two calls in the same nanosecond: take the slot
        // directly with no offset.
        if (this.slotPosition < 0.0F || dt == 0.0F) {
            this.slotPosition = slot;
            this.lastSlot = slot;
            this.velocity = 0.0F;
            return 0.0F;
        }

        float target = slot;

        if (slot != this.lastSlot) {
            if (this.wrapAround.getValue() && Math.abs(slot - this.lastSlot) > 4) {
                // Shifts the current position by a whole hotbar width so the ease runs across the
                // end, e.g. from 8 to 0 the position becomes -1 and moves one slot; the range
                // check below maps it back for display.
                this.slotPosition += slot > this.lastSlot
                        ? 9.0F
                        : -9.0F;
            }

            this.lastSlot = slot;
        }

        float s = this.speed.getFloatValue();

        switch (this.motionStyle.getValue()) {
            case "Linear" -> {
                // At speed 5 this moves 21 slots per second, so a 0.016 s frame advances about
                // 0.34 of a slot.
                float stepRate = 6.0F + s * 3.0F;
                float maxStep = stepRate * dt;

                if (Math.abs(target - this.slotPosition) <= maxStep) {
                    this.slotPosition = target;
                } else {
                    this.slotPosition += Math.signum(target - this.slotPosition) * maxStep;
                }
            }
            case "Bouncy" -> {
                // Damped spring below critical damping, so the selection overshoots
                // the target slightly before it settles.
                float stiffness = 30.0F + s * 10.0F;
                // At speed 5 the stiffness is 80 and the damping about 9.84, which is 0.55 of the
                // critical value 2·√80.
                float damping = 2.0F * (float) Math.sqrt(stiffness) * 0.55F;

                // Velocity is updated first and the new velocity then moves the position.
                this.velocity += ((target - this.slotPosition) * stiffness - this.velocity * damping) * dt;
                this.slotPosition += this.velocity * dt;

                // Settles exactly once both the distance and the speed are tiny, so the spring
                // stops instead of leaving a small residual oscillation.
                if (Math.abs(target - this.slotPosition) < 0.002F && Math.abs(this.velocity) < 0.01F) {
                    this.slotPosition = target;
                    this.velocity = 0.0F;
                }
            }
            default -> {
                // Exponential ease toward the target slot.
                float rate = 2.0F + s * 1.2F;
                // The exponential keeps the motion independent of frame rate: at speed 5 the rate
                // is 8, so a 0.016 s frame closes 1 − e^−0.128 of the gap, about 12%.
                float factor = 1.0F - (float) Math.exp(-dt * rate);

                this.slotPosition += (target - this.slotPosition) * factor;

                if (Math.abs(target - this.slotPosition) < 0.002F) {
                    this.slotPosition = target;
                }
            }
        }

        float pos = this.slotPosition;

        // Maps a position shifted past an end back onto the hotbar: -0.4 stays, -0.7 becomes 8.3,
        // and 9.2 becomes 0.2.
        if (pos < -0.5F) {
            pos += 9.0F;
        } else if (pos > 8.5F) {
            pos -= 9.0F;
        }

        // Example: slot 3 with position 2.5 returns -10, half a slot short of the target.
        return (pos - slot) * 20.0F;
    }

    @Override
    protected void onDisable() {
        this.slotPosition = -1.0F;
    }
}
