/*
 * Draws a centered panel that either offers to publish the current world or, once WorldPublisher
 * reports it published, shows its public address with a copy button and one row per online friend
 * with an invite button. Drawing (method_25394) and clicking (method_25402) each rebuild the same
 * layout from the panel helpers and the same y offsets, so a position changed in one must be
 * changed in the other. invitedPlayers and statusMessage last only as long as this screen
 * instance; clicks update them and drawing reads them. Each friend can be invited once per
 * instance, and only while a public address exists.
 */
package net.torrizo.uselessclient.modules;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

/**
 * Fullscreen dialog: invite online friends to the own open world.
 * It shows the server address for copying and lists the online friends
 * for directly sending invites.
 */
public class InviteScreen extends class_437 {

    /**
     * Screen handed back to field_22787.method_1507 in method_25419; may be null.
     */
    private final @Nullable class_437 parent;
    /**
     * UUIDs already sent an invite from this instance; their buttons read "Invited" and ignore
     * clicks. Nothing removes entries while the screen lives.
     */
    private final Set<UUID> invitedPlayers = new HashSet<>();
    /**
     * Feedback from the last successful click, drawn near the bottom; while empty, nothing is
     * drawn there.
     */
    private String statusMessage = "";

    public InviteScreen(@Nullable class_437 parent) {
        super(class_2561.method_43470("Invite Friends"));
        this.parent = parent;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Returns to whatever screen opened this one, including null.
        field_22787.method_1507(parent);
    }

    // ======================================================================

    private int getPanelX() {
        // Centers the panel: with field_22789 = 400 the width is 320 and x = 200 - 160 = 40.
        return field_22789 / 2 - getPanelWidth() / 2;
    }

    private int getPanelWidth() {
        // Capped at 320 but kept 10 inside each edge on small values, e.g. field_22789 = 250 gives
        // 230.
        return Math.min(320, field_22789 - 20);
    }

    private List<NetworkSync.Friend> getFriends() {
        // Recomputed on every draw and every click, so the rows follow friends coming online; both
        // callers iterate it in the same order, which keeps hit tests aligned with drawn rows.
        return NetworkSync.friends.stream().filter(NetworkSync.Friend::isOnline).toList();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float tickDelta) {
        super.method_25394(graphics, mouseX, mouseY, tickDelta);
        int panelX = getPanelX();
        int panelWidth = getPanelWidth();
        // The panel starts at y 20 and ends 20 above field_22790.
        DrawUtil.fillRoundedRect(graphics, panelX, 20, panelWidth, field_22790 - 40, 6, 0xD80B0E15);

        // Title with world name
        DrawUtil.drawString(graphics, "INVITE FRIENDS TO " + field_22793.method_27523(WorldPublisher.getWorldName().toUpperCase(Locale.ROOT), panelWidth - 140),
                panelX + 12, 30, 0xFFF5F7FB);

        // Starting row shared with method_25402, which also begins at 48.
        int currentY = 48;
        // Unpublished worlds get only the publish button and return early; the click handler has
        // the matching early branch.
        if (!WorldPublisher.isPublished()) {
            // Not open yet: offer opening with one click
            DrawUtil.drawString(graphics, "Your world is private. Open it so friends can join.", panelX + 12, currentY, 0xFF9AA3B5);
            // This 22-high rectangle at currentY + 14 is the exact area method_25402 tests before
            // calling publishWorld.
            DrawUtil.fillRoundedRect(graphics, panelX + 12, currentY + 14, panelWidth - 24, 22, 5,
                    DrawUtil.isInside(mouseX, mouseY, panelX + 12, currentY + 14, panelWidth - 24, 22) ? 0xFF5B9BFF : 0xFF3B82F6);
            DrawUtil.drawCenteredString(graphics, "Open World to Friends", panelX + panelWidth / 2, currentY + 21, 0xFFF5F7FB);
            // The LAN-only warning appears only when e4mc is absent.
            if (!WorldPublisher.isE4mcLoaded()) {
                DrawUtil.drawString(graphics, "Without e4mc only players in your home network can join.", panelX + 12, currentY + 42, 0xFFFFD02F);
                DrawUtil.drawString(graphics, "The launcher installs e4mc on the next start.", panelX + 12, currentY + 53, 0xFF5E6779);
            }
            return;
        }

        // Server address with copy button
        String address = WorldPublisher.getPublicAddress();
        // A null address disables every invite button below, since canInvite requires it.
        if (address == null) {
            DrawUtil.drawString(graphics, WorldPublisher.isE4mcLoaded() ? "Getting a public address ..." : "Open in your home network (LAN) only.", panelX + 12, currentY, 0xFF9AA3B5);
        } else {
            DrawUtil.drawString(graphics, "Address: \u00a7b" + address, panelX + 12, currentY, 0xFFF5F7FB);
            // The 50x16 copy button sits 62 in from the panel's right edge and 4 above the text
            // row; the click handler tests the same rectangle.
            DrawUtil.fillRoundedRect(graphics, panelX + panelWidth - 62, currentY - 4, 50, 16, 4,
                    DrawUtil.isInside(mouseX, mouseY, panelX + panelWidth - 62, currentY - 4, 50, 16) ? 0xF01B2130 : 0xFF1B2130);
            DrawUtil.drawCenteredString(graphics, "Copy", panelX + panelWidth - 37, currentY, 0xFFF5F7FB);
            DrawUtil.drawString(graphics, "Anyone with this address can join, also without Useless.", panelX + 12, currentY + 12, 0xFF5E6779);
        }
        // 30 here plus 12 after the header puts the first friend row at 90, the same as 48 + 42 in
        // method_25402.
        currentY += 30;

        // Online friends list
        DrawUtil.drawString(graphics, "ONLINE FRIENDS", panelX + 12, currentY, 0xFF9AA3B5);
        currentY += 12;
        // These messages only explain an empty list; the loop below still draws whatever
        // getFriends returns.
        if (!NetworkSync.isConnected()) {
            DrawUtil.drawString(graphics, "Useless Network is offline.", panelX + 12, currentY + 4, 0xFF5E6779);
        } else if (getFriends().isEmpty()) {
            DrawUtil.drawString(graphics, "None of your friends are online.", panelX + 12, currentY + 4, 0xFF5E6779);
        }
        for (NetworkSync.Friend friend : getFriends()) {
            DrawUtil.fillRoundedRect(graphics, panelX + 8, currentY, panelWidth - 16, 22, 4, 0xE0131722);
            PlayerFaces.drawPlayerFace(graphics, friend.uuid(), panelX + 13, currentY + 3, 16);
            DrawUtil.drawString(graphics, friend.name(), panelX + 34, currentY + 7, 0xFFF5F7FB);
            // Being invited overrides everything: the button shows the check mark and stays inert
            // even though its text stays bright.
            boolean invited = invitedPlayers.contains(friend.uuid());
            boolean canInvite = address != null && !invited;
            // Hover highlighting is computed only for clickable buttons.
            boolean hover = canInvite && DrawUtil.isInside(mouseX, mouseY, panelX + panelWidth - 70, currentY + 3, 58, 16);
            // 58x16 invite button 70 in from the right edge at currentY + 3, mirrored in the click
            // loop.
            DrawUtil.fillRoundedRect(graphics, panelX + panelWidth - 70, currentY + 3, 58, 16, 4,
                    canInvite ? (hover ? 0xFF5B9BFF : 0xFF3B82F6) : 0xFF1B2130);
            DrawUtil.drawCenteredString(graphics, invited ? "Invited \u2714" : "Invite", panelX + panelWidth - 41, currentY + 7,
                    canInvite || invited ? 0xFFF5F7FB : 0xFF5E6779);
            // Row pitch of 26 (22-high row plus a 4 gap), mirrored in method_25402.
            currentY += 26;
        }

        if (!statusMessage.isEmpty()) {
            // Drawn 34 above the bottom of field_22790, below the panel's content.
            DrawUtil.drawCenteredString(graphics, statusMessage, field_22789 / 2, field_22790 - 34, 0xFF7DD3FC);
        }
    }

    // ======================================================================
    // Input

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int panelX = getPanelX();
        int panelWidth = getPanelWidth();
        // Must equal the 48 used in method_25394 so the hit areas match the drawn buttons.
        int currentY = 48;

        // Mirrors the early return in drawing: only the publish button is live until the world is
        // published.
        if (!WorldPublisher.isPublished()) {
            if (DrawUtil.isInside(mouseX, mouseY, panelX + 12, currentY + 14, panelWidth - 24, 22)) {
                WorldPublisher.publishWorld();
                return true;
            }
            return super.method_25402(event, doubleClick);
        }

        String address = WorldPublisher.getPublicAddress();
        // Copies the address through field_22787.field_1774.method_1455 and reports it in
        // statusMessage.
        if (address != null && DrawUtil.isInside(mouseX, mouseY, panelX + panelWidth - 62, currentY - 4, 50, 16)) {
            field_22787.field_1774.method_1455(address);
            statusMessage = "Address copied";
            return true;
        }
        // 48 + 42 = 90, the y where method_25394 draws the first friend row.
        currentY += 42;

        for (NetworkSync.Friend friend : getFriends()) {
            // Skips friends already invited and any click while no address exists, matching the
            // drawn disabled state.
            if (address != null && !invitedPlayers.contains(friend.uuid())
                    && DrawUtil.isInside(mouseX, mouseY, panelX + panelWidth - 70, currentY + 3, 58, 16)) {
                NetworkSync.sendWorldInvite(friend.uuid(), address, WorldPublisher.getWorldName());
                // Recording the UUID makes a second click on the same row fall through instead of
                // sending again.
                invitedPlayers.add(friend.uuid());
                statusMessage = "Invited " + friend.name();
                return true;
            }
            currentY += 26;
        }
        // Clicks that hit no control go to the base class.
        return super.method_25402(event, doubleClick);
    }
}
