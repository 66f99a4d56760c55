/*
 * HUD label that grades how soon the player jumped after a hit. onTick starts a counter when the
 * watched player value rises to 9 or more. The counter stops at the first tick that leaves the
 * ground with upward speed above 0.2, and that count becomes a verdict. render shows the verdict
 * for 2.5 seconds.
 */
package net.torrizo.uselessclient.modules;

public class JumpResetModule extends HudModule {
    private int lastHurtTime;
    /**
     * A value of -1 means no hit is being timed.
     */
    private int ticksSinceHit = -1;
    private String resultText = "-";
    private long resultTime;
    private boolean wasOnGround = true;

    public JumpResetModule() {
        super("jump_reset", "Jump Reset", "Notifies how close you were to a successful jump reset", () -> net.minecraft.class_1802.field_8777, 0.44, 0.75, Category.PVP);
    }

    @Override
    public void onTick() {
        if (client.field_1724 == null) {
            return;
        }
        int hurt = client.field_1724.field_6235;
        if (hurt > lastHurtTime && hurt >= 9) {
            ticksSinceHit = 0;
        } else if (ticksSinceHit >= 0) {
            ticksSinceHit++;
        }
        lastHurtTime = hurt;

        boolean onGround = client.field_1724.method_24828();
        if (ticksSinceHit >= 0 && wasOnGround && !onGround && client.field_1724.method_18798().field_1351 > 0.2) {
            // Ticks 0 and 1 both count as perfect, so the lateness shown is one less than the
            // counter; a counter of 3 shows "2 ticks late".
            resultText = switch (ticksSinceHit) {
                case 0, 1 -> "Perfect!";
                case 2 -> "1 tick late";
                default -> (ticksSinceHit - 1) + " ticks late";
            };
            resultTime = System.currentTimeMillis();
            ticksSinceHit = -1;
        }
        // Timing stops after 10 ticks, so a later jump reports nothing.
        if (ticksSinceHit > 10) {
            ticksSinceHit = -1;
        }
        wasOnGround = onGround;
    }

    @Override
    public void render(net.minecraft.class_332 g, boolean preview) {
        boolean active = System.currentTimeMillis() - resultTime < 2500;
        drawBoxedText(g, "Jump Reset: " + (active ? resultText : "-"));
    }
}
