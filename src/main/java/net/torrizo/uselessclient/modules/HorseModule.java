/*
 * HUD panel that shows speed, jump height and health for the horse-type entity being ridden, or
 * else the one under the crosshair. isVisible and render both call getRidingHorse, so the panel
 * shows only while such an entity is found. render falls back to fixed sample lines when none is
 * found.
 */
package net.torrizo.uselessclient.modules;

public class HorseModule extends HudModule {

    public HorseModule() {
        super("horses", "Horses", "Add extra features and stats to horses", () -> net.minecraft.class_1802.field_8175, 0.60, 0.45, Category.UTILITY);
    }

    /**
     * The vehicle is checked first, so a ridden horse wins over a targeted one. The method returns
     * null when there is no player or when neither check matches.
     */
    private net.minecraft.class_1496 getRidingHorse() {
        if (client.field_1724 == null) {
            return null;
        }
        if (client.field_1724.method_5854() instanceof net.minecraft.class_1496 horse) {
            return horse;
        }
        if (client.field_1765 instanceof net.minecraft.class_3966 entityHit && entityHit.method_17782() instanceof net.minecraft.class_1496 horse) {
            return horse;
        }
        return null;
    }

    @Override
    public boolean isVisible() {
        return getRidingHorse() != null;
    }

    @Override
    public void render(net.minecraft.class_332 g, boolean preview) {
        net.minecraft.class_1309 horse = getRidingHorse();
        if (horse == null) {
            drawLines(g, java.util.List.of("Speed: 12.5 m/s", "Jump: 3.4 blocks", "Health: 15 ❤"));
            return;
        }
        // The attribute value is scaled by 42.16 to give the m/s shown, so a value of 0.3 displays
        // as 12.6 m/s.
        double speed = horse.method_45325(net.minecraft.class_5134.field_23719) * 42.16;
        double jumpStrength = horse.method_45325(net.minecraft.class_5134.field_23728);
        // Polynomial approximation of the jump height in blocks from the jump strength attribute
        double jump = -0.1817584952 * jumpStrength * jumpStrength * jumpStrength + 3.689713992 * jumpStrength * jumpStrength + 2.128599134 * jumpStrength - 0.343930367;
        // The value is halved to count hearts, so 30 shows as 15.
        double health = horse.method_6063() / 2.0f;
        drawLines(g, java.util.List.of(
                String.format(java.util.Locale.ROOT, "Speed: %.1f m/s", speed),
                String.format(java.util.Locale.ROOT, "Jump: %.1f blocks", jump),
                String.format(java.util.Locale.ROOT, "Health: %.0f ❤", health)));
    }
}
