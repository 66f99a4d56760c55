/*
 * Lets a camera entity fly apart from the player while the player stays in place. Each tick,
 * onTick first handles the bind. A click stops a running session, or starts one when a player and
 * world exist and canUseFreecam allows it; otherwise it posts a chat notice. A running session
 * ends itself when any of the checked conditions fails, and otherwise moves the camera entity from
 * six held keys. startFreecam and stopFreecam share freecamEntity and previousPerspective: start
 * saves the perspective before switching it, and stop restores and clears it.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1531;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_5498;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class FreecamModule extends Module {

    public final MouseBindSetting freecamKey;
    public final SliderSetting speed;

    /**
     * Non-null exactly while a session runs; isFreecamActive, getFreecamEntity and turn all key
     * off this field.
     */
    private @Nullable class_1531 freecamEntity;
    /**
     * Saved by startFreecam and cleared by stopFreecam after restoring it, so a second stop leaves
     * the perspective alone.
     */
    private @Nullable class_5498 previousPerspective;

    public FreecamModule() {
        super("freecam", "Freecam", "Fly the camera away from your player (singleplayer, or servers that allow it)", () -> class_1802.field_8449, Category.UTILITY);
        freecamKey = addIntSetting("key", "Freecam Key", GLFW.GLFW_KEY_F6);
        speed = addDoubleSetting("speed", "Speed", 1.0, 0.1, 3.0, 0.1);
    }

    /** Singleplayer always; multiplayer only on servers that allow freecam. */
    public static boolean canUseFreecam() {
        // The first check passes on its own; otherwise "freecam" must be in the inherited
        // forcedIds set, which this class only reads.
        return mc.method_1496() || forcedIds.contains("freecam");
    }

    public boolean isFreecamActive() {
        return freecamEntity != null;
    }

    public @Nullable class_1531 getFreecamEntity() {
        return freecamEntity;
    }

    @Override
    public void onTick() {
        if (freecamKey.consumeClick()) {
            // A click on an active session always stops it, even when freecam is no longer
            // allowed.
            if (freecamEntity != null) {
                stopFreecam();
            } else if (mc.field_1724 != null && mc.field_1687 != null) {
                if (canUseFreecam()) {
                    startFreecam();
                } else if (mc.field_1705 != null) {
                    mc.field_1705.method_1743().method_1812(class_2561.method_43470("§c[Useless] §fFreecam only works in singleplayer or on servers that allow it."));
                }
            }
        }

        if (freecamEntity == null) return;

        // Stop if the world or player is gone, the player died, or freecam is no longer allowed.
        if (mc.field_1724 == null || mc.field_1687 == null || freecamEntity.method_73183() != mc.field_1687 || !mc.field_1724.method_5805() || !canUseFreecam()) {
            stopFreecam();
            return;
        }

        freecamEntity.method_22862();

        // Speed doubles while the key checked here is held: the default 1.0 becomes 2.0 per tick,
        // and the 3.0 maximum becomes 6.0.
        double s = speed.getValue() * (mc.field_1690.field_1867.method_1434() ? 2.0 : 1.0);
        // The entity's yaw is read in degrees, but the trigonometry below needs radians.
        float yaw = freecamEntity.method_36454() * (float) (Math.PI / 180.0);

        // Each axis is +1, -1 or 0 from a pair of opposing keys, and holding both keys of a pair
        // cancels to 0.
        double forward = (mc.field_1690.field_1894.method_1434() ? 1 : 0) - (mc.field_1690.field_1881.method_1434() ? 1 : 0);
        double strafe = (mc.field_1690.field_1913.method_1434() ? 1 : 0) - (mc.field_1690.field_1849.method_1434() ? 1 : 0);
        double vertical = (mc.field_1690.field_1903.method_1434() ? 1 : 0) - (mc.field_1690.field_1832.method_1434() ? 1 : 0);

        // Rotates the key input by yaw. At yaw 0, forward gives (0, 0, 1) and strafe gives (1, 0,
        // 0); at yaw 90 degrees, forward gives (-1, 0, 0).
        double dx = -Math.sin(yaw) * forward + Math.cos(yaw) * strafe;
        double dz = Math.cos(yaw) * forward + Math.sin(yaw) * strafe;

        class_243 horizontal = new class_243(dx, 0, dz);
        // Diagonal input is longer than 1 and is brought back to unit length, so diagonal speed
        // matches straight speed; single-axis input is left as it is.
        if (horizontal.method_1027() > 1) horizontal = horizontal.method_1029();

        // Vertical motion is added after the horizontal part is scaled, so it is not normalized
        // with it: forward plus up moves s horizontally and s vertically.
        freecamEntity.method_5784(
            class_1313.field_6308,
            horizontal.method_1021(s).method_1031(0, vertical * s, 0)
        );
    }

    /**
     * Creates an invisible armor stand without gravity at the player's position
     * and moves the camera to it in first person.
     */
    private void startFreecam() {
        class_1531 fake = new class_1531(class_1299.field_6131, mc.field_1687);
        fake.method_5875(true);
        fake.method_5648(true);
        // Starts at the player's position and both rotation angles, so the view does not jump when
        // freecam begins.
        fake.method_5641(mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321(), mc.field_1724.method_36454(), mc.field_1724.method_36455());
        fake.method_22862();

        freecamEntity = fake;
        // Saved before the first-person value is forced below, so stopFreecam can put back
        // whatever the user had.
        previousPerspective = mc.field_1690.method_31044();
        mc.field_1690.method_31043(class_5498.field_26664);
        mc.method_1504(fake);
    }

    private void stopFreecam() {
        if (freecamEntity != null) {
            // The entity is ended first and then the reference is dropped; the camera returns to
            // the player only if a player still exists.
            freecamEntity.method_31472();
        }
        freecamEntity = null;
        if (mc.field_1724 != null) {
            mc.method_1504(mc.field_1724);
        }
        if (previousPerspective != null) {
            mc.field_1690.method_31043(previousPerspective);
            previousPerspective = null;
        }
    }

    @Override
    protected void onDisable() {
        // Disabling the module ends any session, so the camera is not left on the detached entity.
        stopFreecam();
    }

    /** Feeds look-rotation deltas into the camera entity. */
    public void turn(double yawDelta, double pitchDelta) {
        if (freecamEntity != null) {
            // With no session the call does nothing, so callers need not check isFreecamActive
            // first.
            freecamEntity.method_5872(yawDelta, pitchDelta);
        }
    }
}
