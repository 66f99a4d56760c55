package net.torrizo.uselessclient.modules;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.torrizo.uselessclient.UselessClient;

import org.lwjgl.glfw.GLFW;

/**
 * Incoming-call overlay: a small rounded card slides in at the top (like a
 * chat popup), with profile picture, a blue pulsing outline, and Accept /
 * Decline buttons.
 */
public final class CallOverlay {

    private static final int WIDTH = 230;
    private static final int HEIGHT = 58;
    /** Auto-dismiss abandoned calls after this many ms. */
    private static final long TIMEOUT_MS = 45_000L;

    private CallOverlay() {
    }

    // -------------------------------------------------------------------------
    // Ringing sounds
    // -------------------------------------------------------------------------

    private static long lastRingMillis;
    private static long lastBeepMillis;
    /** The call the card is currently rendering for (resets the slide-in). */
    private static String lastTitle;
    private static long shownAtMillis;

    public static void playCallSounds() {
        class_310 client = class_310.method_1551();
        NetworkSync.CallState incoming = NetworkSync.activeCall;
        long now = System.currentTimeMillis();
        // The timeout declines the call as the Decline button does: the caller is told, and the
        // cleared activeCall hides the card and stops its clicks.
        if (incoming != null && now - incoming.getStartedAt() > TIMEOUT_MS) {
            NetworkSync.declineCall();
            incoming = null;
        }
        // Pling - pling for incoming calls.
        if (incoming != null && now - lastRingMillis > 2200L) {
            lastRingMillis = now;
            client.method_1483().method_4873(class_1109.method_4757(
                (class_3414) class_3417.field_14793.comp_349(), 1.0f, 0.8f));
            client.method_1483().method_4872(class_1109.method_4757(
                (class_3414) class_3417.field_14793.comp_349(), 1.26f, 0.8f), 4);
        }
        // Beep while an outgoing call rings with invitees and nobody has joined yet.
        NetworkSync.Call ringing = NetworkSync.call;
        // Fewer than 2 participants means only the caller is in the call.
        if (ringing != null && ringing.members().size() < 2
            && !ringing.ringing().isEmpty() && now - lastBeepMillis > 3000L) {
            lastBeepMillis = now;
            client.method_1483().method_4873(class_1109.method_4757(
                (class_3414) class_3417.field_14622.comp_349(), 0.6f, 0.35f));
        }
    }

    // -------------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------------

    private static int centerX(int screenWidth) {
        return (screenWidth - WIDTH) / 2;
    }

    /** Y-position: slides in from above the screen. */
    private static int getSlideY() {
        // Quadratic ease-out over 250 ms, from -58 (fully hidden) to 8. At t = 0.5 the ease is
        // 0.75, so y = round(-8.5) = -8.
        float t = Math.min(1f, (System.currentTimeMillis() - shownAtMillis) / 250f);
        float ease = 1f - (1f - t) * (1f - t);
        return Math.round(-HEIGHT + (HEIGHT + 8) * ease);
    }

    /**
     * Renders the call card while a call is ringing. Buttons only when
     * {@code interactive}.
     */
    public static void render(class_332 context, int mouseX, int mouseY, boolean interactive) {
        NetworkSync.CallState call = NetworkSync.activeCall;
        if (call == null) {
            lastTitle = null;
            return;
        }
        // The slide-in restarts whenever the title changes.
        if (!call.getTitle().equals(lastTitle)) {
            lastTitle = call.getTitle();
            shownAtMillis = System.currentTimeMillis();
        }
        class_310 client = class_310.method_1551();
        int x = centerX(context.method_51421());
        int y = getSlideY();

        // Blue pulsing outline, rounded.
        float pulse = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 180.0));
        int ring = DrawUtil.withAlpha(0xff3ba55c, 0.35f + 0.4f * pulse);
        DrawUtil.fillRoundedRect(context, x - 1, y - 1, WIDTH + 2, HEIGHT + 2, 9, ring);
        DrawUtil.fillRoundedRect(context, x, y, WIDTH, HEIGHT, 8, 0xf2101216);

        // Face with a ringing halo.
        int face = 28;
        int faceX = x + 14;
        int faceY = y + (HEIGHT - face) / 2;
        // The halo radius pulses between 19 and 22 around the 28 px face.
        DrawUtil.fillCircle(context, faceX + face / 2, faceY + face / 2,
            face / 2 + 5 + Math.round(3f * pulse), DrawUtil.withAlpha(0xff3ba55c, 0.25f + 0.25f * pulse));
        PlayerFaces.drawPlayerFace(context, call.getPeerId(), faceX, faceY, face);

        int textX = faceX + face + 10;
        DrawUtil.drawString(context, client.field_1772.method_27523(call.getName(), 100),
            textX, y + 12, 0xfff5f7fb);
        String sub = call.getExtraCount() > 0
            ? "Group call \u00b7 " + (call.getExtraCount() + 1) + " people"
            : "Incoming call ...";
        DrawUtil.drawString(context, sub, textX, y + 24, 0xff3ba55c);

        if (interactive) {
            int btnW = 46;
            int btnH = 28;
            // Two 46 px buttons with 6 px gaps from the right edge: Accept at x + 126 and Decline
            // at x + 178, leaving a 6 px margin.
            int acceptX = x + WIDTH - (btnW + 6) * 2;
            int btnY = y + (HEIGHT - btnH) / 2;
            drawButton(context, acceptX, btnY, "Accept", 0xff2d9d4f, mouseX, mouseY);
            drawButton(context, acceptX + btnW + 6, btnY, "Decline", 0xffb3261e, mouseX, mouseY);
        } else {
            String keyName = GLFW.glfwGetKeyName(UselessClient.getPlayerState().friendsKey.getValue().intValue(), 0);
            // GLFW returns null for keys without a printable name, so there is a fallback.
            String hint = "Press " + (keyName == null ? "your Friends key" : keyName.toUpperCase()) + " to answer";
            DrawUtil.drawString(context, hint, textX, y + 38, 0xff9aa3b5);
        }
    }

    private static void drawButton(class_332 context, int x, int y, String label,
                                   int color, int mouseX, int mouseY) {
        // Must match btnW and btnH in render and mouseClicked, or the drawn and clickable areas
        // diverge.
        int w = 46;
        int h = 28;
        boolean hover = DrawUtil.isInside(mouseX, mouseY, x, y, w, h);
        DrawUtil.fillRoundedRect(context, x, y, w, h, 6,
            hover ? DrawUtil.lerpColor(color, 0xffffffff, 0.2f) : color);
        IconRenderer.drawIcon(context, IconRenderer.CALL_ICON,
            x + w / 2 - 5, y + h / 2 - 10, 10f, 0xfff5f7fb);
        context.method_51448().pushMatrix();
        context.method_51448().translate(x + w / 2f, y + h / 2f + 3f);
        context.method_51448().scale(0.75f, 0.75f);
        context.method_51433(class_310.method_1551().field_1772, label,
            -class_310.method_1551().field_1772.method_1727(label) / 2, 0, 0xfff5f7fb, false);
        context.method_51448().popMatrix();
    }

    /** Handles a click on the card's buttons; returns true when consumed. */
    public static boolean mouseClicked(double mouseX, double mouseY, int screenWidth) {
        if (NetworkSync.activeCall == null) return false;
        // This layout repeats render's numbers and uses the current slide offset, so hit areas
        // follow the card as it slides in.
        int x = centerX(screenWidth);
        int y = getSlideY();
        int btnW = 46;
        int btnH = 28;
        int acceptX = x + WIDTH - (btnW + 6) * 2;
        int btnY = y + (HEIGHT - btnH) / 2;
        if (DrawUtil.isInside(mouseX, mouseY, acceptX, btnY, btnW, btnH)) {
            NetworkSync.acceptCall();
            class_310 client = class_310.method_1551();
            // An already open FriendsScreen is reused. Otherwise a new one opens with the current
            // screen as its parent.
            if (client.field_1755 instanceof FriendsScreen screen) {
                screen.selectCall();
            } else {
                client.method_1507(FriendsScreen.open(client.field_1755));
            }
            return true;
        }
        if (DrawUtil.isInside(mouseX, mouseY, acceptX + btnW + 6, btnY, btnW, btnH)) {
            NetworkSync.declineCall();
            return true;
        }
        // Swallow other clicks on the card so it is not "clicked through".
        return DrawUtil.isInside(mouseX, mouseY, x, y, WIDTH, HEIGHT);
    }
}
