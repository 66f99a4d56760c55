/*
 * Builds a full-screen friends and chat interface: a 200-unit column on the right lists friends,
 * pending requests, world invites and party invites, and a rounded panel on the left holds a
 * conversation list beside a direct-message, party or voice-call view. Everything is laid out in a
 * scaled coordinate space computed in method_25426. The draw pass and the click handlers each
 * recompute the same geometry from scaledWidth, scaledHeight and the shared NetworkSync, VoiceChat
 * and ScreenStream state, so hit boxes only line up while both sides use matching numbers. The
 * selectedId field picks the view on the left, with two fixed UUIDs standing for the call and
 * party entries next to real player ids. Typed text goes to either the search box or the message
 * draft, depending on searchFocused.
 */
package net.torrizo.uselessclient.modules;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_642;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * Holds only view state (selection, drafts, scroll, focus, scale); friend lists, calls, parties
 * and unread counts are read from NetworkSync's static fields on every frame and every click.
 */
public class FriendsScreen extends class_437 {
    /**
     * Formats last-seen times in the machine's default time zone, using a 12-hour clock and an
     * English AM/PM marker.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd hh:mm a", Locale.ENGLISH).withZone(ZoneId.systemDefault());
    // Placeholder ids for the party and call entries in the conversation list
    private static final UUID PARTY_ID = new UUID(0L, 0L);
    /**
     * CALL_ID differs from PARTY_ID only in its low bits; both share the selectedId slot with real
     * player ids, so every branch on selectedId tests these two before treating the value as a
     * player.
     */
    private static final UUID CALL_ID = new UUID(0L, 1L);
    /**
     * Used for the party title, leader line, party member names and call-free party text; the
     * party list circle and invite buttons repeat the same value as a literal.
     */
    private static final int PARTY_COLOR = -3770123;
    private static final int CALL_COLOR = -12868260;
    private static final int ACCENT_COLOR = 0xFFE5484D;
    /**
     * Screen restored on close; it may be null, and it is passed to method_1507 as it is.
     */
    private final @Nullable class_437 parent;
    /**
     * False shows the friends tab and true the pending-requests tab; both tab clicks reset
     * scrollOffset.
     */
    private boolean showingPending;
    /**
     * Null means no conversation is open; otherwise it holds a player id, PARTY_ID or CALL_ID.
     * getConversationIds sets it back to null when the party or call it points to is gone.
     */
    private @Nullable UUID selectedId;
    private String searchText = "";
    private String messageText = "";
    /**
     * While true, key presses and typed characters edit searchText instead of messageText; every
     * click clears it first.
     */
    private boolean searchFocused;
    private boolean offlineExpanded = true;
    /**
     * Units the right-hand list is scrolled, clamped in method_25401 to the list's length.
     */
    private double scrollOffset;
    /**
     * Shared by the direct-message and party views, reset by select and after sending, and only
     * kept at or above zero.
     */
    private double chatScroll;
    /**
     * Never above 1; the layout is drawn at this scale and every mouse position is divided by it.
     */
    private float guiScale = 1.0f;
    /**
     * Window size in layout units, that is field_22789 and field_22790 divided by guiScale; all
     * panel geometry derives from these two values.
     */
    private int scaledWidth;
    private int scaledHeight;

    /**
     * Starts with nothing selected; open() is the variant that preselects the call entry.
     */
    public FriendsScreen(@Nullable class_437 parent) {
        super(class_2561.method_43470("Friends"));
        this.parent = parent;
    }

    /**
     * Preselects CALL_ID directly; if no call exists and VoiceChat is not in CALL mode, the first
     * getConversationIds pass clears it back to null.
     */
    public static FriendsScreen open(@Nullable class_437 parent) {
        FriendsScreen screen = new FriendsScreen(parent);
        screen.selectedId = CALL_ID;
        return screen;
    }

    /**
     * Goes through select so the draft message and chat scroll are reset as well.
     */
    public void selectCall() {
        this.select(CALL_ID);
    }

    @Override
    protected void method_25426() {
        // Shrink the layout on windows smaller than 720x420
        this.guiScale = Math.min(1.0f, Math.min(this.field_22789 / 720.0f, this.field_22790 / 420.0f));
        // Example: a 600x420 window gives guiScale = min(1, 0.833, 1) ≈ 0.833, so the layout is
        // about 720x504 units. A window at least 720x420 keeps a scale of 1 and uses its size
        // unchanged.
        this.scaledWidth = (int)(this.field_22789 / this.guiScale);
        this.scaledHeight = (int)(this.field_22790 / this.guiScale);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Passes the stored parent to method_1507, the same call used to open StreamScreen, so closing
     * goes back to the screen that was given at construction.
     */
    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The method_57728 call runs only while field_1687 is null; in both cases the translucent
        // full-screen fill is drawn after it.
        if (this.field_22787.field_1687 == null) {
            this.method_57728(guiGraphics, partialTick);
        }
        guiGraphics.method_71278();
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 1879048192);
    }

    private static void drawAvatar(class_332 guiGraphics, UUID uuid, int x, int y, int size) {
        net.torrizo.uselessclient.modules.PlayerFaces.drawPlayerFace(guiGraphics, uuid, x, y, size);
    }

    /**
     * The right column is always 200 units wide and anchored to the scaled right edge, so
     * scaledWidth 720 puts it at x = 520.
     */
    private int getPanelX() {
        return this.scaledWidth - 200;
    }

    private int getPadding() {
        return 14;
    }

    /**
     * Width of the left rounded panel: the space left of the column minus padding on both sides,
     * for example 520 - 28 = 492.
     */
    private int getContentWidth() {
        return this.getPanelX() - this.getPadding() * 2;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws in layout units: the pose is scaled by guiScale, and the mouse is divided by the
        // same factor so that hover tests compare against the unscaled geometry. The push and pop
        // must stay paired, or any drawing after this method keeps the scale.
        guiGraphics.method_51448().pushMatrix();
        guiGraphics.method_51448().scale(this.guiScale, this.guiScale);
        int scaledMouseX = (int)(mouseX / this.guiScale);
        int scaledMouseY = (int)(mouseY / this.guiScale);
        // The friends column is drawn before the chat panel. The two do not overlap, because the
        // chat panel ends at getPanelX() - 14.
        this.drawFriendsPanel(guiGraphics, scaledMouseX, scaledMouseY);
        this.drawChatPanel(guiGraphics, scaledMouseX, scaledMouseY);
        guiGraphics.method_51448().popMatrix();
    }

    /**
     * Matches the query as a case-insensitive substring of the name, using the ROOT locale, and an
     * empty query keeps every candidate. On the pending tab the candidates are incoming requests
     * followed by outgoing ones, and that order is the row order used both for drawing and for
     * clicks.
     */
    private List<NetworkSync.Friend> getFilteredFriends() {
        String query = this.searchText.toLowerCase(Locale.ROOT);
        List<NetworkSync.Friend> candidates = this.showingPending ? FriendsScreen.concat(NetworkSync.incomingRequests, NetworkSync.outgoingRequests) : NetworkSync.friends;
        ArrayList<NetworkSync.Friend> filtered = new ArrayList<NetworkSync.Friend>();
        for (NetworkSync.Friend friend : candidates) {
            if (!query.isEmpty() && !friend.name().toLowerCase(Locale.ROOT).contains(query)) continue;
            filtered.add(friend);
        }
        return filtered;
    }

    /**
     * Copies into a new list, so adding the second list never changes NetworkSync's incoming list.
     */
    private static List<NetworkSync.Friend> concat(List<NetworkSync.Friend> first, List<NetworkSync.Friend> second) {
        ArrayList<NetworkSync.Friend> result = new ArrayList<NetworkSync.Friend>(first);
        result.addAll(second);
        return result;
    }

    /**
     * Draws the header, search box, tabs and connection status at fixed positions, then the
     * scrolled list inside a clip from y 94 to scaledHeight - 22. The row spacing here (34-unit
     * steps and 20-unit section headers) is repeated in handleFriendsClick, so any change to one
     * must be made in both.
     */
    private void drawFriendsPanel(class_332 guiGraphics, int mouseX, int mouseY) {
        int panelX = this.getPanelX();
        guiGraphics.method_25294(panelX, 0, this.scaledWidth, this.scaledHeight, -267645938);
        FriendsScreen.drawAvatar(guiGraphics, this.field_22787.method_1548().method_44717(), panelX + 10, 10, 24);
        DrawUtil.drawString(guiGraphics, this.field_22787.method_1548().method_1676(), panelX + 42, 12, -657413);
        class_642 serverInfo = this.field_22787.method_1558();
        // Second header line: the server entry's field_3761 when method_1558 returns one,
        // otherwise "Singleplayer" when method_1576 is non-null, otherwise "Main Menu".
        DrawUtil.drawString(guiGraphics, serverInfo != null ? serverInfo.field_3761 : (this.field_22787.method_1576() != null ? "Singleplayer" : "Main Menu"), panelX + 42, 24, -6642763);
        // The close box (scaledWidth - 26, 10, 18x18) is the same box that method_25402 tests
        // first.
        boolean closeHovered = DrawUtil.isInside(mouseX, mouseY, this.scaledWidth - 26, 10, 18, 18);
        DrawUtil.fillRoundedRect(guiGraphics, this.scaledWidth - 26, 10, 18, 18, 3, closeHovered ? -12877066 : -535619806);
        net.torrizo.uselessclient.modules.IconRenderer.drawIcon(guiGraphics, net.torrizo.uselessclient.modules.IconRenderer.CLOSE_ICON, this.scaledWidth - 21, 15.0f, 8.0f, -657413);
        DrawUtil.fillRoundedRect(guiGraphics, panelX + 8, 42, 184, 20, 4, this.searchFocused ? -15064526 : -535619806);
        // The placeholder shows only when the box is empty and unfocused. While focused, an
        // underscore is appended in every other 500 ms interval, so it blinks.
        String shownText = this.searchText.isEmpty() && !this.searchFocused ? "Search or add Friends / Players" : this.searchText + (this.searchFocused && System.currentTimeMillis() / 500L % 2L == 0L ? "_" : "");
        DrawUtil.drawString(guiGraphics, this.field_22793.method_27523(shownText, 170), panelX + 14, 48, this.searchText.isEmpty() && !this.searchFocused ? -10590343 : -657413);
        // Counts incoming requests only and feeds the badge over the Pending tab; the tab label
        // counts incoming plus outgoing requests, so outgoing requests never light the badge.
        int friendCount = NetworkSync.incomingRequests.size();
        this.drawTab(guiGraphics, panelX + 8, 68, 86, "Your Friends", !this.showingPending, mouseX, mouseY);
        this.drawTab(guiGraphics, panelX + 98, 68, 94, "Pending (" + (NetworkSync.incomingRequests.size() + NetworkSync.outgoingRequests.size()) + ")", this.showingPending, mouseX, mouseY);
        if (friendCount > 0) {
            DrawUtil.fillCircle(guiGraphics, panelX + 188, 69, 5, -12241);
            DrawUtil.drawCenteredString(guiGraphics, String.valueOf(friendCount), panelX + 188, 65, -16777216);
        }
        boolean connected = NetworkSync.isConnected();
        // The status dot and message sit in the 22-unit strip below the list's lower bound.
        DrawUtil.fillCircle(guiGraphics, panelX + 12, this.scaledHeight - 10, 3, connected ? -13385110 : -1750963);
        DrawUtil.drawString(guiGraphics, this.field_22793.method_27523(NetworkSync.statusMessage, 175), panelX + 20, this.scaledHeight - 14, -10590343);
        int listTop = 94;
        int listBottom = this.scaledHeight - 22;
        guiGraphics.method_44379(panelX, listTop, this.scaledWidth, listBottom);
        // rowY starts at the list top minus the scroll, so scrolled rows begin above 94 and are
        // cut off by the clip.
        int rowY = listTop - (int)this.scrollOffset;
        List<NetworkSync.Friend> friends = this.getFilteredFriends();
        // Empty states: disconnected with nothing to show, or an empty filtered list; the pending
        // tab and the friends tab get different hints.
        if (!connected && friends.isEmpty()) {
            DrawUtil.drawCenteredString(guiGraphics, "Not connected to the", panelX + 100, listTop + 20, -10590343);
            DrawUtil.drawCenteredString(guiGraphics, "Friends Service", panelX + 100, listTop + 32, -10590343);
        } else if (friends.isEmpty()) {
            DrawUtil.drawCenteredString(guiGraphics, this.showingPending ? "No pending requests" : "Type a name above and", panelX + 100, listTop + 20, -10590343);
            if (!this.showingPending) {
                DrawUtil.drawCenteredString(guiGraphics, "press Enter to add a friend", panelX + 100, listTop + 32, -10590343);
            }
        }
        // Nothing below is drawn when the filtered list is empty, including world and party
        // invites, and handleFriendsClick likewise finds no rows in that case.
        if (!friends.isEmpty()) {
            // Each pending row is 30 tall with a 4-unit gap. Incoming requests get an accept
            // button at scaledWidth - 52, and every row gets a remove button at scaledWidth - 30,
            // matching the hit boxes in handleFriendsClick.
            if (this.showingPending) {
                for (NetworkSync.Friend friend : friends) {
                    boolean incoming = NetworkSync.incomingRequests.contains(friend);
                    this.drawFriendRow(guiGraphics, friend, panelX, rowY, mouseX, mouseY, incoming ? "Wants to be friends" : "Request sent");
                    if (incoming) {
                        this.drawTextButton(guiGraphics, this.scaledWidth - 52, rowY + 8, 18, "\u2714", -14779852, mouseX, mouseY);
                    }
                    this.drawTextButton(guiGraphics, this.scaledWidth - 30, rowY + 8, 18, "\u2716", -7722454, mouseX, mouseY);
                    rowY += 34;
                }
            } else {
                // Iterates a copy of the invite list, so this frame walks a fixed snapshot.
                List<NetworkSync.WorldInvite> worldInvites = new ArrayList<NetworkSync.WorldInvite>(NetworkSync.worldInvites);
                if (!worldInvites.isEmpty()) {
                    rowY = this.drawSectionHeader(guiGraphics, "World invites", panelX, rowY, -14779852, true);
                    for (NetworkSync.WorldInvite invite : worldInvites) {
                        // Each invite reuses drawFriendRow with a throwaway Friend built from the
                        // host's id and name. It is marked online, so the row shows the online dot
                        // and the online status color.
                        this.drawFriendRow(guiGraphics, new NetworkSync.Friend(invite.hostId(), invite.hostName(), true, null, "online", 0L), panelX, rowY, mouseX, mouseY, "Join \"" + invite.worldName() + "\"");
                        this.drawTextButton(guiGraphics, this.scaledWidth - 52, rowY + 8, 18, "\u25b6", -14779852, mouseX, mouseY);
                        this.drawTextButton(guiGraphics, this.scaledWidth - 30, rowY + 8, 18, "\u2716", -7722454, mouseX, mouseY);
                        rowY += 34;
                    }
                }
                List<NetworkSync.PartyInvite> partyInvites = new ArrayList<NetworkSync.PartyInvite>(NetworkSync.partyInvites);
                if (!partyInvites.isEmpty()) {
                    rowY = this.drawSectionHeader(guiGraphics, "Party invites", panelX, rowY, -3770123, true);
                    for (NetworkSync.PartyInvite invite : partyInvites) {
                        this.drawFriendRow(guiGraphics, new NetworkSync.Friend(invite.inviterId(), invite.inviterName(), true, null, "online", 0L), panelX, rowY, mouseX, mouseY, "Invited you to a party");
                        this.drawTextButton(guiGraphics, this.scaledWidth - 52, rowY + 8, 18, "\u2714", -14779852, mouseX, mouseY);
                        this.drawTextButton(guiGraphics, this.scaledWidth - 30, rowY + 8, 18, "\u2716", -7722454, mouseX, mouseY);
                        rowY += 34;
                    }
                }
                // The Online header is always drawn expanded and cannot be toggled; only its rows
                // follow it.
                int onlineY = this.drawSectionHeader(guiGraphics, "Online", panelX, rowY, -12877066, true);
                for (NetworkSync.Friend friend : friends) {
                    if (!friend.online()) continue;
                    this.drawFriendRow(guiGraphics, friend, panelX, onlineY, mouseX, mouseY, friend.server() != null ? friend.server() : "Online");
                    // Call, invite and join buttons appear only on the hovered row, each gated by
                    // the same test the click handler uses. A click where a button's test fails
                    // selects the friend instead.
                    if (DrawUtil.isInside(mouseX, mouseY, panelX + 4, onlineY, 192, 30)) {
                        if (FriendsScreen.canCall(friend)) {
                            this.drawIconButton(guiGraphics, this.scaledWidth - 74, onlineY + 8, 18, net.torrizo.uselessclient.modules.IconRenderer.CALL_ICON, CALL_COLOR, mouseX, mouseY);
                        }
                        if (this.canInviteToParty(friend)) {
                            this.drawTextButton(guiGraphics, this.scaledWidth - 52, onlineY + 8, 18, "+", -3770123, mouseX, mouseY);
                        }
                        if (FriendsScreen.canJoinServer(friend)) {
                            this.drawTextButton(guiGraphics, this.scaledWidth - 30, onlineY + 8, 18, "\u25b6", -14779852, mouseX, mouseY);
                        }
                    }
                    onlineY += 34;
                }
                // The Offline header sits right after the last online row; when it is collapsed,
                // its rows are skipped both here and in the click handler.
                int offlineY = this.drawSectionHeader(guiGraphics, "Offline", panelX, onlineY, -1750963, this.offlineExpanded);
                if (this.offlineExpanded) {
                    for (NetworkSync.Friend friend : friends) {
                        if (friend.online()) continue;
                        // lastSeen is read as epoch milliseconds; a value of zero or less shows
                        // plain "Offline".
                        this.drawFriendRow(guiGraphics, friend, panelX, offlineY, mouseX, mouseY, friend.lastSeen() > 0L ? "Last seen " + TIME_FORMAT.format(Instant.ofEpochMilli(friend.lastSeen())) : "Offline");
                        offlineY += 34;
                    }
                }
            }
        }
        // Pairs with the method_44379 call that opened the list's clip.
        guiGraphics.method_44380();
    }

    /**
     * Requires a server name other than the literal "Singleplayer"; a click passes that name to
     * NetworkSync.joinServer.
     */
    private static boolean canJoinServer(NetworkSync.Friend friend) {
        return friend.online() && friend.server() != null && !friend.server().equals("Singleplayer");
    }

    /**
     * Reads NetworkSync.call once into a local, so both checks see the same call. With no call,
     * any online friend qualifies; otherwise the friend must be neither a member nor already
     * ringing.
     */
    private static boolean canCall(NetworkSync.Friend friend) {
        NetworkSync.Call call = NetworkSync.call;
        return friend.online() && (call == null || call.members().stream().noneMatch(m -> m.id().equals(friend.id())) && call.ringing().stream().noneMatch(m -> m.id().equals(friend.id())));
    }

    private void drawIconButton(class_332 guiGraphics, int x, int y, int size, String[] icon, int color, int mouseX, int mouseY) {
        // Hovering lightens the color by mixing it 20% toward -1 through lerpColor. The 9-unit
        // icon is centred, for example offset by 4.5 in an 18-unit button.
        DrawUtil.fillRoundedRect(guiGraphics, x, y, size, size, 3, DrawUtil.isInside(mouseX, mouseY, x, y, size, size) ? DrawUtil.lerpColor(color, -1, 0.2f) : color);
        net.torrizo.uselessclient.modules.IconRenderer.drawIcon(guiGraphics, icon, x + (size - 9) / 2.0f, y + (size - 9) / 2.0f, 9.0f, -657413);
    }

    /**
     * Follows the same pattern as canCall but checks party members only, so players with a pending
     * invite still get the invite button.
     */
    private boolean canInviteToParty(NetworkSync.Friend friend) {
        NetworkSync.Party party = NetworkSync.party;
        return friend.online() && (party == null || party.members().stream().noneMatch(m -> m.id().equals(friend.id())));
    }

    /**
     * Draws a 16-unit bar across to scaledWidth and returns y + 20, so the next row starts 4 units
     * below the bar; handleFriendsClick adds the same 20 for each header.
     */
    private int drawSectionHeader(class_332 guiGraphics, String label, int x, int y, int color, boolean expanded) {
        guiGraphics.method_25294(x, y, this.scaledWidth, y + 16, 285212671);
        DrawUtil.drawString(guiGraphics, label, x + 10, y + 4, color);
        DrawUtil.fillCircle(guiGraphics, this.scaledWidth - 14, y + 8, 5, color);
        DrawUtil.drawString(guiGraphics, expanded ? "\u25be" : "\u25b8", this.scaledWidth - 17, y + 4, -657413);
        return y + 20;
    }

    /**
     * The 192x30 highlight covers both hover and the current selection. The status line is drawn
     * under a 0.8 scale, so its 170-unit trim through method_27523 comes to about 136 units on
     * screen. The unread badge reads NetworkSync.unreadCounts and is hidden for null or zero.
     */
    private void drawFriendRow(class_332 guiGraphics, NetworkSync.Friend friend, int x, int y, int mouseX, int mouseY, String status) {
        if (DrawUtil.isInside(mouseX, mouseY, x + 4, y, 192, 30) || friend.id().equals(this.selectedId)) {
            DrawUtil.fillRoundedRect(guiGraphics, x + 4, y, 192, 30, 4, -266657488);
        }
        FriendsScreen.drawAvatar(guiGraphics, friend.id(), x + 10, y + 3, 24);
        if (friend.online()) {
            DrawUtil.fillCircle(guiGraphics, x + 32, y + 25, 3, -13385110);
        }
        DrawUtil.drawString(guiGraphics, friend.name(), x + 42, y + 5, -657413);
        guiGraphics.method_51448().pushMatrix();
        guiGraphics.method_51448().translate(x + 42, y + 17);
        guiGraphics.method_51448().scale(0.8f, 0.8f);
        guiGraphics.method_51433(this.field_22793, this.field_22793.method_27523(status, 170), 0, 0, friend.online() ? -7358209 : -10590343, false);
        guiGraphics.method_51448().popMatrix();
        Integer unread = NetworkSync.unreadCounts.get(friend.id());
        if (unread != null && unread > 0) {
            DrawUtil.fillCircle(guiGraphics, x + 186, y + 15, 5, -12877066);
            DrawUtil.drawCenteredString(guiGraphics, String.valueOf(unread), x + 186, y + 11, -657413);
        }
    }

    /**
     * The label is centred on x + size / 2 with a fixed 5-unit top offset, for example x + 9 for
     * an 18-unit button.
     */
    private void drawTextButton(class_332 guiGraphics, int x, int y, int size, String text, int color, int mouseX, int mouseY) {
        DrawUtil.fillRoundedRect(guiGraphics, x, y, size, size, 3, DrawUtil.isInside(mouseX, mouseY, x, y, size, size) ? DrawUtil.lerpColor(color, -1, 0.2f) : color);
        DrawUtil.drawCenteredString(guiGraphics, text, x + size / 2, y + 5, -657413);
    }

    /**
     * Selection wins over hover for the fill; the 20-unit height and these positions match the tab
     * boxes tested in method_25402.
     */
    private void drawTab(class_332 guiGraphics, int x, int y, int width, String label, boolean selected, int mouseX, int mouseY) {
        boolean hovered = DrawUtil.isInside(mouseX, mouseY, x, y, width, 20);
        DrawUtil.fillRoundedRect(guiGraphics, x, y, width, 20, 10, selected ? -12877066 : (hovered ? -266657488 : -535619806));
        DrawUtil.drawCenteredString(guiGraphics, label, x + width / 2, y + 6, selected ? -657413 : -6642763);
    }

    // Call and party entries first, then open chats and online friends; drops a selection that no longer exists
    private List<UUID> getConversationIds() {
        // LinkedHashSet keeps first-insertion order and drops repeats, so a friend who is online
        // and also has messages appears once, in the earlier slot.
        LinkedHashSet<UUID> set = new LinkedHashSet<UUID>();
        if (NetworkSync.call != null || VoiceChat.mode == VoiceChat.ChatMode.CALL) {
            set.add(CALL_ID);
        } else if (CALL_ID.equals(this.selectedId)) {
            // Clearing here, during either a draw or a click, is how a stale call selection
            // disappears; drawChatPanel relies on this running before it branches on selectedId.
            this.selectedId = null;
        }
        if (NetworkSync.party != null) {
            set.add(PARTY_ID);
        } else if (PARTY_ID.equals(this.selectedId)) {
            this.selectedId = null;
        }
        // Adding the selection early keeps it listed even when the player is offline and has no
        // messages yet.
        if (this.selectedId != null) {
            set.add(this.selectedId);
        }
        set.addAll(NetworkSync.directMessages.keySet());
        for (NetworkSync.Friend friend : NetworkSync.friends) {
            if (!friend.online()) continue;
            set.add(friend.id());
        }
        return new ArrayList<UUID>(set);
    }

    /**
     * With scaledWidth 720 and scaledHeight 504, the panel spans x 14..506 and y 40..464, and the
     * list is min(160, 492 / 3) = 160 wide. The view to its right starts at textX 184 with
     * chatWidth 312. handlePartyClick, handleCallClick and method_25402 recompute these same
     * numbers.
     */
    private void drawChatPanel(class_332 guiGraphics, int mouseX, int mouseY) {
        int panelX = this.getPadding();
        int contentWidth = this.getContentWidth();
        int top = 40;
        int height = this.scaledHeight - 80;
        DrawUtil.fillRoundedRect(guiGraphics, panelX, top, contentWidth, height, 6, -267382765);
        int listWidth = Math.min(160, contentWidth / 3);
        guiGraphics.method_25294(panelX + listWidth, top + 6, panelX + listWidth + 1, top + height - 6, 536870911);
        int rowY = top + 8;
        // getConversationIds is evaluated once here, before selectedId is read below, so a
        // vanished call or party selection is already null by the time the view is chosen.
        for (UUID uuid : this.getConversationIds()) {
            // Rows are 28 tall on a 32-unit step starting at top + 8. The loop stops once a row
            // would start below top + height - 30, the same limit method_25402 applies when
            // mapping a click to an index.
            if (rowY > top + height - 30) break;
            boolean active = uuid.equals(this.selectedId);
            boolean hovered = DrawUtil.isInside(mouseX, mouseY, panelX + 4, rowY, listWidth - 8, 28);
            if (active || hovered) {
                DrawUtil.fillRoundedRect(guiGraphics, panelX + 4, rowY, listWidth - 8, 28, 4, active ? -14999248 : -535619806);
            }
            if (uuid.equals(CALL_ID)) {
                NetworkSync.Call call = NetworkSync.call;
                DrawUtil.fillCircle(guiGraphics, panelX + 18, rowY + 14, 10, CALL_COLOR);
                net.torrizo.uselessclient.modules.IconRenderer.drawIcon(guiGraphics, net.torrizo.uselessclient.modules.IconRenderer.CALL_ICON, panelX + 13.5f, rowY + 9.5f, 9.0f, -657413);
                DrawUtil.drawString(guiGraphics, "Call (" + (call == null ? 0 : call.members().size()) + ")", panelX + 34, rowY + 5, -657413);
                guiGraphics.method_51448().pushMatrix();
                guiGraphics.method_51448().translate(panelX + 34, rowY + 16);
                guiGraphics.method_51448().scale(0.75f, 0.75f);
                guiGraphics.method_51433(this.field_22793, FriendsScreen.getCallDuration(), 0, 0, CALL_COLOR, false);
                guiGraphics.method_51448().popMatrix();
            } else if (uuid.equals(PARTY_ID)) {
                NetworkSync.Party party = NetworkSync.party;
                DrawUtil.fillCircle(guiGraphics, panelX + 18, rowY + 14, 10, -3770123);
                DrawUtil.drawCenteredString(guiGraphics, "P", panelX + 18, rowY + 10, -657413);
                DrawUtil.drawString(guiGraphics, "Party (" + (party == null ? 0 : party.members().size()) + ")", panelX + 34, rowY + 5, -657413);
                guiGraphics.method_51448().pushMatrix();
                guiGraphics.method_51448().translate(panelX + 34, rowY + 16);
                guiGraphics.method_51448().scale(0.75f, 0.75f);
                // The trim width (listWidth - 44) * 4 / 3 makes up for the 0.75 scale, so the text
                // fits listWidth - 44 on screen; for example 116 * 4 / 3 = 154 scaled units.
                guiGraphics.method_51433(this.field_22793, this.field_22793.method_27523("Leader: " + (party == null ? "" : FriendsScreen.getPartyLeaderName(party)), (listWidth - 44) * 4 / 3), 0, 0, PARTY_COLOR, false);
                guiGraphics.method_51448().popMatrix();
                if (NetworkSync.partyUnread > 0) {
                    DrawUtil.fillCircle(guiGraphics, panelX + listWidth - 14, rowY + 14, 4, -1750963);
                }
            } else {
                FriendsScreen.drawAvatar(guiGraphics, uuid, panelX + 8, rowY + 4, 20);
                String name = NetworkSync.getDisplayName(uuid);
                DrawUtil.drawString(guiGraphics, this.field_22793.method_27523(name, listWidth - 44), panelX + 34, rowY + 5, -657413);
                // The Online or Offline status comes from the friends list, so a player with
                // messages who is not a friend shows as Offline.
                NetworkSync.Friend friend = NetworkSync.friends.stream().filter(f -> f.id().equals(uuid)).findFirst().orElse(null);
                guiGraphics.method_51448().pushMatrix();
                guiGraphics.method_51448().translate(panelX + 34, rowY + 16);
                guiGraphics.method_51448().scale(0.75f, 0.75f);
                guiGraphics.method_51433(this.field_22793, friend != null && friend.online() ? "Online" : "Offline", 0, 0, friend != null && friend.online() ? -13385110 : -10590343, false);
                guiGraphics.method_51448().popMatrix();
                Integer unread = NetworkSync.unreadCounts.get(uuid);
                if (unread != null && unread > 0) {
                    DrawUtil.fillCircle(guiGraphics, panelX + listWidth - 14, rowY + 14, 4, -1750963);
                }
            }
            rowY += 32;
        }
        int textX = panelX + listWidth + 10;
        int chatWidth = contentWidth - listWidth - 20;
        if (this.selectedId == null) {
            DrawUtil.drawCenteredString(guiGraphics, "Select a friend to start chatting", textX + chatWidth / 2, top + height / 2 - 4, -10590343);
            return;
        }
        if (this.selectedId.equals(PARTY_ID)) {
            this.drawPartyPanel(guiGraphics, textX, chatWidth, top, height, mouseX, mouseY);
            return;
        }
        if (this.selectedId.equals(CALL_ID)) {
            this.drawCallPanel(guiGraphics, textX, chatWidth, top, height, mouseX, mouseY);
            return;
        }
        // Viewing the conversation marks it read on every frame it is drawn, as the party panel does.
        NetworkSync.markRead(this.selectedId);
        FriendsScreen.drawAvatar(guiGraphics, this.selectedId, textX, top + 8, 16);
        DrawUtil.drawString(guiGraphics, NetworkSync.getDisplayName(this.selectedId), textX + 22, top + 12, -657413);
        // buildCallButton returns null when the player is not a friend or cannot be called now,
        // and then no button is drawn. Its right edge, textX + chatWidth, is what method_25402
        // rebuilds as getPadding() + getContentWidth() - 10.
        MenuItem chatButton = this.buildCallButton(textX + chatWidth);
        if (chatButton != null) {
            boolean hovered = DrawUtil.isInside(mouseX, mouseY, chatButton.x(), top + 8, chatButton.width(), 16);
            DrawUtil.fillRoundedRect(guiGraphics, chatButton.x(), top + 8, chatButton.width(), 16, 8, hovered ? DrawUtil.lerpColor(chatButton.color(), -1, 0.2f) : chatButton.color());
            net.torrizo.uselessclient.modules.IconRenderer.drawIcon(guiGraphics, net.torrizo.uselessclient.modules.IconRenderer.CALL_ICON, chatButton.x() + 7, top + 11.5f, 9.0f, -657413);
            DrawUtil.drawString(guiGraphics, chatButton.label(), chatButton.x() + 19, top + 12, -657413);
        }
        int messageTop = top + 30;
        int messageBottom = top + height - 34;
        // getOrDefault gives an empty list for a conversation with no messages, and the copy keeps
        // this frame's list fixed.
        List<NetworkSync.ChatMessage> list = new ArrayList<NetworkSync.ChatMessage>(NetworkSync.directMessages.getOrDefault(this.selectedId, List.of()));
        guiGraphics.method_44379(textX, messageTop, textX + chatWidth, messageBottom);
        // Layout starts 4 units above the clip bottom and moves up. A positive chatScroll pushes
        // everything down, which brings older messages into view.
        int messageY = messageBottom - 4 + (int)this.chatScroll;
        UUID self = this.field_22787.method_1548().method_44717();
        // Messages are laid out bottom-up, newest first
        for (int index = list.size() - 1; index >= 0 && messageY > messageTop - 40; --index) {
            NetworkSync.ChatMessage message = list.get(index);
            boolean mine = message.senderId().equals(self);
            List<class_5481> lines = this.field_22793.method_1728(class_2561.method_43470(message.text()), chatWidth * 2 / 3);
            int bubbleHeight = lines.size() * 10 + 8;
            int lineWidth = 0;
            for (class_5481 line : lines) {
                lineWidth = Math.max(lineWidth, this.field_22793.method_30880(line));
            }
            lineWidth += 12;
            // Own messages sit against the right edge and everyone else's against the left.
            int bubbleX = mine ? textX + chatWidth - lineWidth : textX;
            messageY -= bubbleHeight + 4;
            DrawUtil.fillRoundedRect(guiGraphics, bubbleX, messageY, lineWidth, bubbleHeight, 5, mine ? -12877066 : -14999248);
            int lineY = messageY + 4;
            for (class_5481 line : lines) {
                guiGraphics.method_51430(this.field_22793, line, bubbleX + 6, lineY, -657413, false);
                lineY += 10;
            }
        }
        guiGraphics.method_44380();
        DrawUtil.fillRoundedRect(guiGraphics, textX, top + height - 28, chatWidth, 20, 4, -535619806);
        // The blink is suppressed while the search box has focus, because typed characters then go
        // to the search text.
        String text = this.messageText.isEmpty() ? "Message " + NetworkSync.getDisplayName(this.selectedId) + " ..." : this.messageText + (System.currentTimeMillis() / 500L % 2L == 0L && !this.searchFocused ? "_" : "");
        DrawUtil.drawString(guiGraphics, this.field_22793.method_27524(text, chatWidth - 12, true), textX + 6, top + height - 22, this.messageText.isEmpty() ? -10590343 : -657413);
    }

    /**
     * Looks the leader up among members only and returns "?" when the leader id matches none of
     * them.
     */
    private static String getPartyLeaderName(NetworkSync.Party party) {
        return party.members().stream().filter(f -> f.id().equals(party.leaderId())).map(NetworkSync.Friend::name).findFirst().orElse("?");
    }

    private boolean isPartyLeader() {
        NetworkSync.Party party = NetworkSync.party;
        UUID self = this.field_22787.method_1548().method_44717();
        return party != null && party.isLeader(self);
    }

    /**
     * Drawing this panel clears partyUnread on every frame, so party messages never count as
     * unread while the view is open. Member chips run left to right from x with a 4-unit gap and
     * no wrapping. getRowWidth sizes each chip, and handlePartyClick walks the same sequence to
     * find the kick and LIVE hit boxes.
     */
    private void drawPartyPanel(class_332 guiGraphics, int x, int width, int y, int height, int mouseX, int mouseY) {
        NetworkSync.Party party = NetworkSync.party;
        if (party == null) return;
        NetworkSync.partyUnread = 0;
        DrawUtil.drawString(guiGraphics, "Party", x, y + 12, PARTY_COLOR);
        for (MenuItem action : this.buildPartyActions(x + width)) {
            this.drawSmallButton(guiGraphics, action.x(), y + 8, action.width(), action.label(), action.color(), mouseX, mouseY);
        }
        int memberX = x;
        UUID self = this.field_22787.method_1548().method_44717();
        for (NetworkSync.Friend friend : FriendsScreen.getPartyMembers(party)) {
            int rowWidth = this.getRowWidth(party, friend, self);
            // Invited players are appended after members by getPartyMembers and drawn with the
            // dimmer fill and name color.
            boolean pending = party.invited().contains(friend);
            DrawUtil.fillRoundedRect(guiGraphics, memberX, y + 28, rowWidth, 16, 8, pending ? -535619806 : -14999248);
            if (VoiceChat.active && VoiceChat.isSpeaking(friend.id())) {
                DrawUtil.fillCircle(guiGraphics, memberX + 8, y + 36, 7, CALL_COLOR);
            }
            FriendsScreen.drawAvatar(guiGraphics, friend.id(), memberX + 3, y + 31, 10);
            int nameColor = pending ? -10590343 : (friend.online() ? -657413 : -6642763);
            DrawUtil.drawString(guiGraphics, (party.isLeader(friend.id()) ? "\u2605 " : "") + friend.name(), memberX + 16, y + 32, party.isLeader(friend.id()) ? -12241 : nameColor);
            // The kick mark sits in the last 13 units of the chip, which is the box
            // handlePartyClick tests.
            if (FriendsScreen.isKickable(party, friend, self)) {
                DrawUtil.drawString(guiGraphics, "\u2716", memberX + rowWidth - 11, y + 32, DrawUtil.isInside(mouseX, mouseY, memberX + rowWidth - 13, y + 28, 13, 16) ? -1750963 : -10590343);
            }
            NetworkSync.VoiceState voiceState = NetworkSync.getPartyVoiceState(friend.id());
            if (voiceState != null && voiceState.inVoice()) {
                // The voice dot sits 20 units from the chip's right edge when a kick mark is
                // present and 8 otherwise, with the LIVE badge 30 units further left; getRowWidth
                // reserves 8 and 30 units for these.
                DrawUtil.fillCircle(guiGraphics, memberX + rowWidth - (FriendsScreen.isKickable(party, friend, self) ? 20 : 8), y + 36, 2, voiceState.muted() || voiceState.deafened() ? -1750963 : CALL_COLOR);
                if (voiceState.live()) {
                    int liveX = memberX + rowWidth - (FriendsScreen.isKickable(party, friend, self) ? 20 : 8) - 30;
                    DrawUtil.fillRoundedRect(guiGraphics, liveX, y + 31, 24, 10, 3, DrawUtil.isInside(mouseX, mouseY, liveX, y + 31, 24, 10) ? DrawUtil.lerpColor(-1750963, -1, 0.2f) : -1750963);
                    guiGraphics.method_51448().pushMatrix();
                    guiGraphics.method_51448().translate(liveX + 3, y + 33);
                    guiGraphics.method_51448().scale(0.75f, 0.75f);
                    guiGraphics.method_51433(this.field_22793, "LIVE", 0, 0, -657413, false);
                    guiGraphics.method_51448().popMatrix();
                }
            }
            memberX += rowWidth + 4;
        }
        int messageTop = y + 50;
        int messageBottom = y + height - 34;
        List<NetworkSync.PartyMessage> list = new ArrayList<NetworkSync.PartyMessage>(NetworkSync.partyMessages);
        guiGraphics.method_44379(x, messageTop, x + width, messageBottom);
        int messageY = messageBottom - 4 + (int)this.chatScroll;
        // Uses the same bubble layout as direct messages, except that other people's bubbles get
        // the sender name 10 units above them, which takes 10 more units of height.
        for (int index = list.size() - 1; index >= 0 && messageY > messageTop - 40; --index) {
            NetworkSync.PartyMessage message = list.get(index);
            boolean mine = message.senderId().equals(self);
            List<class_5481> lines = this.field_22793.method_1728(class_2561.method_43470(message.text()), width * 2 / 3);
            int bubbleHeight = lines.size() * 10 + 8;
            int lineWidth = 0;
            for (class_5481 line : lines) {
                lineWidth = Math.max(lineWidth, this.field_22793.method_30880(line));
            }
            lineWidth += 12;
            int bubbleX = mine ? x + width - lineWidth : x;
            messageY -= bubbleHeight + 4;
            DrawUtil.fillRoundedRect(guiGraphics, bubbleX, messageY, lineWidth, bubbleHeight, 5, mine ? -12877066 : -14999248);
            int lineY = messageY + 4;
            for (class_5481 line : lines) {
                guiGraphics.method_51430(this.field_22793, line, bubbleX + 6, lineY, -657413, false);
                lineY += 10;
            }
            if (!mine) {
                messageY -= 10;
                DrawUtil.drawString(guiGraphics, message.senderName(), bubbleX + 2, messageY, PARTY_COLOR);
            }
        }
        guiGraphics.method_44380();
        DrawUtil.fillRoundedRect(guiGraphics, x, y + height - 28, width, 20, 4, -535619806);
        // Unlike the direct-message box, the cursor here blinks whether or not the search box has
        // focus.
        String text = this.messageText.isEmpty() ? "Message your party ..." : this.messageText + (System.currentTimeMillis() / 500L % 2L == 0L ? "_" : "");
        DrawUtil.drawString(guiGraphics, this.field_22793.method_27524(text, width - 12, true), x + 6, y + height - 22, this.messageText.isEmpty() ? -10590343 : -657413);
    }

    /**
     * Members come first, then invitees; this order fixes the chip positions for both drawing and
     * clicks.
     */
    private static List<NetworkSync.Friend> getPartyMembers(NetworkSync.Party party) {
        ArrayList<NetworkSync.Friend> members = new ArrayList<NetworkSync.Friend>(party.members());
        members.addAll(party.invited());
        return members;
    }

    /**
     * Example: a non-leader whose name is 40 units wide, who can be kicked and is live in voice,
     * gives 40 + 22 + 12 + 8 + 30 = 112. For the leader, the star prefix is measured into the text
     * width.
     */
    private int getRowWidth(NetworkSync.Party party, NetworkSync.Friend friend, UUID self) {
        NetworkSync.VoiceState voice = NetworkSync.getPartyVoiceState(friend.id());
        return this.field_22793.method_1727((party.isLeader(friend.id()) ? "\u2605 " : "") + friend.name()) + 22 + (FriendsScreen.isKickable(party, friend, self) ? 12 : 0) + (voice != null && voice.inVoice() ? 8 : 0) + (voice != null && voice.inVoice() && voice.live() ? 30 : 0);
    }

    // Buttons are placed right to left, starting at the given right edge
    private List<MenuItem> buildPartyActions(int right) {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        // A one-element array lets the lambda move the cursor, because captured locals must be
        // effectively final.
        int[] cursor = new int[]{right};
        BiConsumer<Integer, MenuItem> push = (width, tmpl) -> {
            // The template's x and width are ignored and each button takes the next slot; for
            // example, right 496 puts Leave at 446..496, and the next button ends at 442.
            list.add(new MenuItem(cursor[0] -= width.intValue(), width.intValue(), tmpl.label(), tmpl.color(), tmpl.action()));
            cursor[0] = cursor[0] - 4;
        };
        // Leave stops voice first and then leaves the party.
        push.accept(50, new MenuItem(0, 0, "Leave", -7722454, () -> {
            VoiceChat.stop();
            NetworkSync.leaveParty();
        }));
        if (this.isPartyLeader()) {
            push.accept(50, new MenuItem(0, 0, "Warp", -14779852, NetworkSync::warpParty));
        }
        // Only when voice is active in PARTY mode do the hang-up, live, deafen and mute buttons
        // replace Join Voice. The order of the pushes is the right-to-left order on screen.
        if (VoiceChat.active && VoiceChat.mode == VoiceChat.ChatMode.PARTY) {
            push.accept(56, new MenuItem(0, 0, "Hang Up", -7722454, VoiceChat::stop));
            push.accept(58, ScreenStream.streaming ? new MenuItem(0, 0, "Stop Live", -1750963, ScreenStream::stop) : new MenuItem(0, 0, "Go Live", -14999248, ScreenStream::start));
            push.accept(62, new MenuItem(0, 0, VoiceChat.deafened ? "Undeafen" : "Deafen", VoiceChat.deafened ? -5036514 : -14999248, VoiceChat::toggleDeafen));
            push.accept(52, new MenuItem(0, 0, VoiceChat.muted ? "Unmute" : "Mute", VoiceChat.muted ? -5036514 : -14999248, VoiceChat::toggleMute));
        } else {
            push.accept(64, new MenuItem(0, 0, "Join Voice", -12877066, VoiceChat::startParty));
        }
        return list;
    }

    /**
     * Only the leader can kick, and never themself.
     */
    private static boolean isKickable(NetworkSync.Party party, NetworkSync.Friend friend, UUID self) {
        return party.isLeader(self) && !friend.id().equals(self);
    }

    private void drawSmallButton(class_332 guiGraphics, int x, int y, int width, String label, int color, int mouseX, int mouseY) {
        DrawUtil.fillRoundedRect(guiGraphics, x, y, width, 16, 8, DrawUtil.isInside(mouseX, mouseY, x, y, width, 16) ? DrawUtil.lerpColor(color, -1, 0.2f) : color);
        DrawUtil.drawCenteredString(guiGraphics, label, x + width / 2, y + 4, -657413);
    }

    /**
     * Rebuilds the same geometry as drawChatPanel and drawPartyPanel: action buttons at top + 8,
     * 16 tall, then member chips at top + 28. Returns false when there is no party, so
     * method_25402 goes on with its other checks.
     */
    private boolean handlePartyClick(double mouseX, double mouseY) {
        NetworkSync.Party party = NetworkSync.party;
        if (party == null) {
            return false;
        }
        int panelX = this.getPadding();
        int contentWidth = this.getContentWidth();
        int top = 40;
        int listWidth = Math.min(160, contentWidth / 3);
        int textX = panelX + listWidth + 10;
        int chatWidth = contentWidth - listWidth - 20;
        for (MenuItem action : this.buildPartyActions(textX + chatWidth)) {
            if (!DrawUtil.isInside(mouseX, mouseY, action.x(), top + 8, action.width(), 16)) continue;
            action.action().run();
            return true;
        }
        int memberX = textX;
        UUID self = this.field_22787.method_1548().method_44717();
        for (NetworkSync.Friend friend : FriendsScreen.getPartyMembers(party)) {
            int rowWidth = this.getRowWidth(party, friend, self);
            if (FriendsScreen.isKickable(party, friend, self) && DrawUtil.isInside(mouseX, mouseY, memberX + rowWidth - 13, top + 28, 13, 16)) {
                NetworkSync.kickFromParty(friend.id());
                return true;
            }
            NetworkSync.VoiceState voice = NetworkSync.getPartyVoiceState(friend.id());
            int liveX = memberX + rowWidth - (FriendsScreen.isKickable(party, friend, self) ? 20 : 8) - 30;
            // Opening a stream needs the member to be someone else who is live in voice, and this
            // client to be in PARTY voice mode.
            if (voice != null && voice.inVoice() && voice.live() && !friend.id().equals(self) && VoiceChat.mode == VoiceChat.ChatMode.PARTY && DrawUtil.isInside(mouseX, mouseY, liveX, top + 31, 24, 10)) {
                this.field_22787.method_1507(new StreamScreen(this, friend.id()));
                return true;
            }
            memberX += rowWidth + 4;
        }
        return false;
    }

    /**
     * With fewer than two members, the text reports the waiting or ringing state. Otherwise it
     * shows the time elapsed since NetworkSync.callStartTime; for example, 125 s gives "2:05".
     */
    private static String getCallDuration() {
        NetworkSync.Call call = NetworkSync.call;
        if (call == null) {
            return "";
        }
        if (call.members().size() < 2) {
            return call.ringing().isEmpty() ? "Waiting ..." : "Ringing ...";
        }
        long seconds = (System.currentTimeMillis() - NetworkSync.callStartTime) / 1000L;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    /**
     * Returns null unless selectedId is a listed friend who passes canCall. The button is its text
     * width plus 24 wide and ends at right; pressing it calls the player and switches the view to
     * the call.
     */
    private @Nullable MenuItem buildCallButton(int right) {
        if (this.selectedId == null || this.selectedId.equals(PARTY_ID) || this.selectedId.equals(CALL_ID)) {
            return null;
        }
        UUID target = this.selectedId;
        NetworkSync.Friend friend = NetworkSync.friends.stream().filter(f -> f.id().equals(target)).findFirst().orElse(null);
        if (friend == null || !FriendsScreen.canCall(friend)) {
            return null;
        }
        String label = NetworkSync.call != null ? "Add to Call" : "Call";
        int width = this.field_22793.method_1727(label) + 24;
        return new MenuItem(right - width, width, label, CALL_COLOR, () -> {
            NetworkSync.callPlayer(target);
            this.select(CALL_ID);
        });
    }

    // Grid of 16:9 tiles, centred, with a partially filled last row centred as well
    private List<VoiceTile> layoutVoiceTiles(int x, int width, int y, int height) {
        NetworkSync.Call call = NetworkSync.call;
        ArrayList<VoiceTile> tiles = new ArrayList<VoiceTile>();
        if (call == null) {
            return tiles;
        }
        List<Object> members = new ArrayList<Object>(call.members());
        members.addAll(call.ringing());
        // count is at least 1, so the divisions below stay defined with no members. One tile uses
        // one column, two to four use two columns, and more use three.
        int count = Math.max(1, members.size());
        int cols = count == 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + cols - 1) / cols;
        int top = y + 30;
        int availableHeight = height - 30 - 44;
        int gap = 6;
        // Cell width is the smaller of the width-limited and height-limited sizes, which keeps the
        // 16:9 shape. Example: width 312, height 424 and three tiles give 2 columns, 2 rows and
        // availableHeight 350, so cellWidth = min(153, 172 * 16 / 9 = 305) = 153 and cellHeight is
        // 86.
        int cellWidth = Math.min((width - gap * (cols - 1)) / cols, (availableHeight - gap * (rows - 1)) / rows * 16 / 9);
        int cellHeight = cellWidth * 9 / 16;
        int gridWidth = cols * cellWidth + (cols - 1) * gap;
        int gridHeight = rows * cellHeight + (rows - 1) * gap;
        int gridX = x + (width - gridWidth) / 2;
        int gridY = top + (availableHeight - gridHeight) / 2;
        for (int index = 0; index < members.size(); ++index) {
            int row = index / cols;
            int col = index % cols;
            int rowCount = Math.min(cols, members.size() - row * cols);
            // A short last row is shifted right by half of the missing cells; in the example, the
            // third tile starts (2 - 1) * 159 / 2 = 79 units in.
            int rowStartX = gridX + (cols - rowCount) * (cellWidth + gap) / 2;
            // Tiles past the member count come from the ringing list, and that position is what
            // marks them as ringing.
            tiles.add(new VoiceTile(rowStartX + col * (cellWidth + gap), gridY + row * (cellHeight + gap), cellWidth, cellHeight, (NetworkSync.Friend)members.get(index), index >= call.members().size()));
        }
        return tiles;
    }

    /**
     * Measures each label plus 22 units of padding and a 6-unit gap, then centres the row; the +6
     * takes the trailing gap out of the centring. The action and the color are both picked by
     * label text, so renaming a label also means changing both switches.
     */
    private List<MenuItem> buildCallActions(int x, int width) {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        boolean inCall = VoiceChat.active && VoiceChat.mode == VoiceChat.ChatMode.CALL;
        String[] labels = inCall ? new String[]{VoiceChat.muted ? "Unmute" : "Mute", VoiceChat.deafened ? "Undeafen" : "Deafen", ScreenStream.streaming ? "Stop Live" : "Go Live", "Leave"} : new String[]{"Leave"};
        int totalWidth = 0;
        for (String label : labels) {
            totalWidth += this.field_22793.method_1727(label) + 22 + 6;
        }
        int buttonX = x + (width - totalWidth + 6) / 2;
        for (String label : labels) {
            int buttonWidth = this.field_22793.method_1727(label) + 22;
            Runnable action = switch (label) {
                case "Mute", "Unmute" -> VoiceChat::toggleMute;
                case "Deafen", "Undeafen" -> VoiceChat::toggleDeafen;
                case "Go Live" -> ScreenStream::start;
                case "Stop Live" -> ScreenStream::stop;
                // Leave stops local voice when in a CALL session, and otherwise leaves the call
                // through NetworkSync.
                default -> inCall ? VoiceChat::stop : NetworkSync::leaveCall;
            };
            int color = switch (label) {
                case "Mute", "Deafen" -> -14999248;
                case "Unmute", "Undeafen" -> -5036514;
                case "Go Live" -> -12877066;
                case "Stop Live" -> -1750963;
                default -> -5036514;
            };
            list.add(new MenuItem(buttonX, buttonWidth, label, color, action));
            buttonX += buttonWidth + 6;
        }
        return list;
    }

    /**
     * With no call object yet, only a connecting message is shown; this happens when the call
     * entry is listed because VoiceChat is in CALL mode.
     */
    private void drawCallPanel(class_332 guiGraphics, int x, int width, int y, int height, int mouseX, int mouseY) {
        NetworkSync.Call call = NetworkSync.call;
        if (call == null) {
            DrawUtil.drawCenteredString(guiGraphics, "Connecting ...", x + width / 2, y + height / 2 - 4, -10590343);
            return;
        }
        UUID self = this.field_22787.method_1548().method_44717();
        net.torrizo.uselessclient.modules.IconRenderer.drawIcon(guiGraphics, net.torrizo.uselessclient.modules.IconRenderer.CALL_ICON, x, y + 10, 10.0f, CALL_COLOR);
        DrawUtil.drawString(guiGraphics, "Call", x + 14, y + 12, CALL_COLOR);
        DrawUtil.drawString(guiGraphics, FriendsScreen.getCallDuration(), x + 18 + this.field_22793.method_1727("Call"), y + 12, -6642763);
        if (ScreenStream.streaming) {
            int viewers = ScreenStream.countViewers();
            String liveText = "\u25cf LIVE \u00b7 " + viewers + (viewers == 1 ? " viewer" : " viewers");
            DrawUtil.drawString(guiGraphics, liveText, x + width - this.field_22793.method_1727(liveText), y + 12, -1750963);
        }
        for (VoiceTile tile : this.layoutVoiceTiles(x, width, y, height)) {
            NetworkSync.Friend friend = tile.member();
            NetworkSync.VoiceState voice = NetworkSync.getCallVoiceState(friend.id());
            boolean isSelf = friend.id().equals(self);
            // A tile can be watched only when the member has joined rather than ringing, and their
            // voice state reports live.
            boolean canWatch = !tile.ringing() && voice != null && voice.live();
            boolean hovered = DrawUtil.isInside(mouseX, mouseY, tile.x(), tile.y(), tile.width(), tile.height());
            if (!tile.ringing() && VoiceChat.isSpeaking(friend.id())) {
                DrawUtil.fillRoundedRect(guiGraphics, tile.x() - 2, tile.y() - 2, tile.width() + 4, tile.height() + 4, 7, CALL_COLOR);
            }
            DrawUtil.fillRoundedRect(guiGraphics, tile.x(), tile.y(), tile.width(), tile.height(), 6, tile.ringing() ? -535619806 : (hovered && canWatch && !isSelf ? -266657488 : -14999248));
            // The stream is painted into the tile only for the current ScreenStream target, and
            // only if render reports success; otherwise the avatar is drawn.
            boolean drawn = canWatch && !isSelf && friend.id().equals(ScreenStream.targetUuid) && ScreenStream.render(guiGraphics, tile.x() + 2, tile.y() + 2, tile.width() - 4, tile.height() - 4);
            if (!drawn) {
                // The avatar is half the tile height clamped to 16..48, for example 43 for an
                // 86-unit tile.
                int avatarSize = Math.max(16, Math.min(48, tile.height() / 2));
                int avatarX = tile.x() + (tile.width() - avatarSize) / 2;
                int avatarY = tile.y() + (tile.height() - avatarSize) / 2 - 6;
                if (!tile.ringing() && VoiceChat.isSpeaking(friend.id())) {
                    DrawUtil.fillCircle(guiGraphics, avatarX + avatarSize / 2, avatarY + avatarSize / 2, avatarSize / 2 + 4, CALL_COLOR);
                }
                FriendsScreen.drawAvatar(guiGraphics, friend.id(), avatarX, avatarY, avatarSize);
                if (tile.ringing()) {
                    guiGraphics.method_25294(avatarX, avatarY, avatarX + avatarSize, avatarY + avatarSize, -1877995501);
                }
            }
            String nameTag = friend.name() + (tile.ringing() ? " \u00b7 Ringing ..." : (voice != null && voice.deafened() ? " \u00a7c(deaf)" : (voice != null && voice.muted() ? " \u00a7c(muted)" : "")));
            int tagWidth = this.field_22793.method_1727(nameTag);
            DrawUtil.fillRoundedRect(guiGraphics, tile.x() + 4, tile.y() + tile.height() - 16, tagWidth + 8, 12, 3, -1610612736);
            guiGraphics.method_51433(this.field_22793, nameTag, tile.x() + 8, tile.y() + tile.height() - 14, tile.ringing() ? -10590343 : -657413, false);
            if (!canWatch) continue;
            DrawUtil.fillRoundedRect(guiGraphics, tile.x() + 4, tile.y() + 4, 28, 11, 3, -1750963);
            DrawUtil.drawString(guiGraphics, "LIVE", tile.x() + 7, tile.y() + 6, -657413);
            if (isSelf) {
                int viewers = ScreenStream.countViewers();
                DrawUtil.drawString(guiGraphics, "You are live \u00b7 " + viewers + (viewers == 1 ? " viewer" : " viewers"), tile.x() + 36, tile.y() + 6, -6642763);
                continue;
            }
            // Once the stream is showing in the tile, the hint appears only on hover.
            if (drawn && !hovered) continue;
            String hint = friend.id().equals(ScreenStream.targetUuid) ? "Click for fullscreen" : "Click to watch";
            DrawUtil.fillRoundedRect(guiGraphics, tile.x() + (tile.width() - this.field_22793.method_1727(hint)) / 2 - 6, tile.y() + tile.height() / 2 + 18, this.field_22793.method_1727(hint) + 12, 14, 7, -1073741824);
            DrawUtil.drawCenteredString(guiGraphics, hint, tile.x() + tile.width() / 2, tile.y() + tile.height() / 2 + 21, -657413);
        }
        // Buttons sit 34 units above the panel bottom, the row that handleCallClick tests first.
        for (MenuItem action : this.buildCallActions(x, width)) {
            int buttonY = y + height - 34;
            DrawUtil.fillRoundedRect(guiGraphics, action.x(), buttonY, action.width(), 22, 11, DrawUtil.isInside(mouseX, mouseY, action.x(), buttonY, action.width(), 22) ? DrawUtil.lerpColor(action.color(), -1, 0.2f) : action.color());
            DrawUtil.drawCenteredString(guiGraphics, action.label(), action.x() + action.width() / 2, buttonY + 7, -657413);
        }
    }

    /**
     * Action buttons are tested before tiles. Clicking another member's live tile first makes them
     * the stream target; clicking it again once they are the target opens StreamScreen.
     */
    private boolean handleCallClick(double mouseX, double mouseY) {
        if (NetworkSync.call == null) {
            return false;
        }
        int panelX = this.getPadding();
        int contentWidth = this.getContentWidth();
        int top = 40;
        int height = this.scaledHeight - 80;
        int listWidth = Math.min(160, contentWidth / 3);
        int textX = panelX + listWidth + 10;
        int chatWidth = contentWidth - listWidth - 20;
        for (MenuItem action : this.buildCallActions(textX, chatWidth)) {
            if (!DrawUtil.isInside(mouseX, mouseY, action.x(), top + height - 34, action.width(), 22)) continue;
            action.action().run();
            return true;
        }
        UUID self = this.field_22787.method_1548().method_44717();
        for (VoiceTile tile : this.layoutVoiceTiles(textX, chatWidth, top, height)) {
            NetworkSync.VoiceState voice = NetworkSync.getCallVoiceState(tile.member().id());
            if (tile.ringing() || voice == null || !voice.live() || tile.member().id().equals(self) || !DrawUtil.isInside(mouseX, mouseY, tile.x(), tile.y(), tile.width(), tile.height())) continue;
            if (tile.member().id().equals(ScreenStream.targetUuid)) {
                this.field_22787.method_1507(new StreamScreen(this, tile.member().id()));
            } else {
                ScreenStream.setTarget(tile.member().id());
            }
            return true;
        }
        return false;
    }

    /**
     * Walks the rows in the same order and spacing as drawFriendsPanel. Any click inside a 30-unit
     * row is consumed even if it misses every button.
     */
    private boolean handleFriendsClick(double mouseX, double mouseY) {
        int panelX = this.getPanelX();
        int rowY = 94 - (int)this.scrollOffset;
        // Rows under the list's clip at scaledHeight - 22 are not shown, so nothing there is hit.
        if (mouseY >= this.scaledHeight - 22) return false;
        List<NetworkSync.Friend> friends = this.getFilteredFriends();
        // The pending tab, or an empty filtered list, has only plain rows. With an empty list the
        // loop finds nothing and the click is not consumed.
        if (friends.isEmpty() || this.showingPending) {
            for (NetworkSync.Friend friend : friends) {
                if (mouseY >= rowY && mouseY < rowY + 30) {
                    // The accept box is tested only for incoming requests; otherwise the remove
                    // box handles both incoming and outgoing entries.
                    if (NetworkSync.incomingRequests.contains(friend) && DrawUtil.isInside(mouseX, mouseY, this.scaledWidth - 52, rowY + 8, 18, 18)) {
                        NetworkSync.acceptFriendRequest(friend.id());
                    } else if (DrawUtil.isInside(mouseX, mouseY, this.scaledWidth - 30, rowY + 8, 18, 18)) {
                        NetworkSync.removeFriend(friend.id());
                    }
                    return true;
                }
                rowY += 34;
            }
            return false;
        }
        List<NetworkSync.WorldInvite> worldInvites = new ArrayList<NetworkSync.WorldInvite>(NetworkSync.worldInvites);
        if (!worldInvites.isEmpty()) {
            // Skips the 20-unit section header, as drawSectionHeader does.
            rowY += 20;
            for (NetworkSync.WorldInvite invite : worldInvites) {
                if (mouseY >= rowY && mouseY < rowY + 30) {
                    if (DrawUtil.isInside(mouseX, mouseY, this.scaledWidth - 52, rowY + 8, 18, 18)) {
                        NetworkSync.acceptWorldInvite(invite);
                    } else if (DrawUtil.isInside(mouseX, mouseY, this.scaledWidth - 30, rowY + 8, 18, 18)) {
                        // Declining removes the invite straight from NetworkSync.worldInvites.
                        NetworkSync.worldInvites.remove(invite);
                    }
                    return true;
                }
                rowY += 34;
            }
        }
        List<NetworkSync.PartyInvite> partyInvites = new ArrayList<NetworkSync.PartyInvite>(NetworkSync.partyInvites);
        if (!partyInvites.isEmpty()) {
            rowY += 20;
            for (NetworkSync.PartyInvite invite : partyInvites) {
                if (mouseY >= rowY && mouseY < rowY + 30) {
                    if (DrawUtil.isInside(mouseX, mouseY, this.scaledWidth - 52, rowY + 8, 18, 18)) {
                        NetworkSync.acceptPartyInvite(invite.partyId());
                    } else if (DrawUtil.isInside(mouseX, mouseY, this.scaledWidth - 30, rowY + 8, 18, 18)) {
                        NetworkSync.declinePartyInvite(invite.partyId());
                    }
                    return true;
                }
                rowY += 34;
            }
        }
        rowY += 20;
        for (NetworkSync.Friend friend : friends) {
            if (!friend.online()) continue;
            if (mouseY >= rowY && mouseY < rowY + 30) {
                // Buttons are checked in the order call, invite, join; a click on the row outside
                // them opens the friend's conversation.
                if (FriendsScreen.canCall(friend) && DrawUtil.isInside(mouseX, mouseY, this.scaledWidth - 74, rowY + 8, 18, 18)) {
                    NetworkSync.callPlayer(friend.id());
                    this.select(CALL_ID);
                } else if (this.canInviteToParty(friend) && DrawUtil.isInside(mouseX, mouseY, this.scaledWidth - 52, rowY + 8, 18, 18)) {
                    NetworkSync.inviteToParty(friend.id());
                } else if (FriendsScreen.canJoinServer(friend) && DrawUtil.isInside(mouseX, mouseY, this.scaledWidth - 30, rowY + 8, 18, 18)) {
                    NetworkSync.joinServer(friend.server());
                } else {
                    this.select(friend.id());
                }
                return true;
            }
            rowY += 34;
        }
        // Only the Offline header toggles, and its 16-unit bar is the hit area.
        if (mouseY >= rowY && mouseY < rowY + 16) {
            this.offlineExpanded = !this.offlineExpanded;
            return true;
        }
        rowY += 20;
        if (!this.offlineExpanded) return false;
        for (NetworkSync.Friend friend : friends) {
            if (friend.online()) continue;
            if (mouseY >= rowY && mouseY < rowY + 30) {
                this.select(friend.id());
                return true;
            }
            rowY += 34;
        }
        return false;
    }

    /**
     * Resets the chat scroll and the draft, then clears unread state: partyUnread for the party,
     * markRead for a player, and nothing for the call.
     */
    private void select(UUID id) {
        this.selectedId = id;
        this.chatScroll = 0.0;
        this.messageText = "";
        if (id.equals(PARTY_ID)) {
            NetworkSync.partyUnread = 0;
        } else if (!id.equals(CALL_ID)) {
            NetworkSync.markRead(id);
        }
    }

    /**
     * Converts the click to layout units, then tests regions in a fixed order: close button,
     * search box, tabs, the friends column below y 94, the party or call view, the chat-view call
     * button, and finally the conversation list. searchFocused is cleared up front, so clicking
     * anywhere but the box drops focus.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        double mouseX = click.comp_4798() / this.guiScale;
        double mouseY = click.comp_4799() / this.guiScale;
        int panelX = this.getPanelX();
        this.searchFocused = false;
        if (DrawUtil.isInside(mouseX, mouseY, this.scaledWidth - 26, 10, 18, 18)) {
            this.method_25419();
            return true;
        }
        if (DrawUtil.isInside(mouseX, mouseY, panelX + 8, 42, 184, 20)) {
            this.searchFocused = true;
            return true;
        }
        if (DrawUtil.isInside(mouseX, mouseY, panelX + 8, 68, 86, 20)) {
            this.showingPending = false;
            this.scrollOffset = 0.0;
            return true;
        }
        if (DrawUtil.isInside(mouseX, mouseY, panelX + 98, 68, 94, 20)) {
            this.showingPending = true;
            this.scrollOffset = 0.0;
            return true;
        }
        // Anything right of panelX from y 94 down goes to the list handler and its result is
        // returned, so such clicks never reach the chat-side checks.
        if (mouseX >= panelX && mouseY >= 94.0) {
            return this.handleFriendsClick(mouseX, mouseY);
        }
        if (FriendsScreen.PARTY_ID.equals(this.selectedId) && this.handlePartyClick(mouseX, mouseY)) {
            return true;
        }
        if (FriendsScreen.CALL_ID.equals(this.selectedId) && this.handleCallClick(mouseX, mouseY)) {
            return true;
        }
        if (this.selectedId != null && !FriendsScreen.PARTY_ID.equals(this.selectedId) && !FriendsScreen.CALL_ID.equals(this.selectedId)) {
            MenuItem chatButton = this.buildCallButton(this.getPadding() + this.getContentWidth() - 10);
            // 48 is top + 8, the y at which drawChatPanel draws this button.
            if (chatButton != null && DrawUtil.isInside(mouseX, mouseY, chatButton.x(), 48, chatButton.width(), 16)) {
                chatButton.action().run();
                return true;
            }
        }
        int panelLeft = this.getPadding();
        int listWidth = Math.min(160, this.getContentWidth() / 3);
        // The list area consumes any click at or below y 48, even past the last row.
        if (mouseX >= panelLeft && mouseX < panelLeft + listWidth && mouseY >= 48.0) {
            // Rows start at 48 on a 32-unit step, so y 120 maps to index 2; the 4-unit gap under
            // each row counts as part of that row.
            int index = (int)((mouseY - 48.0) / 32.0);
            List<UUID> conversations = this.getConversationIds();
            // Only drawn rows count: drawing stops once a row would start below scaledHeight - 70.
            if (index >= 0 && index < conversations.size() && 48 + index * 32 <= this.scaledHeight - 70) {
                this.select(conversations.get(index));
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true for every key, so no key press passes on from this screen. Key 256 first drops
     * search focus, and closes the screen only when the search box was not focused.
     */
    @Override
    public boolean method_25404(class_11908 keyInput) {
        int keyCode = keyInput.comp_4795();
        if (keyCode == 256) {
            if (this.searchFocused) {
                this.searchFocused = false;
                return true;
            }
            this.method_25419();
            return true;
        }
        if (this.searchFocused) {
            // While searching, 259 removes the last character, and 257 sends the trimmed name as a
            // friend request unless a friend with that name, ignoring case, already exists. The
            // box is cleared after a submit in either case.
            if (keyCode == 259 && !this.searchText.isEmpty()) {
                this.searchText = this.searchText.substring(0, this.searchText.length() - 1);
            } else if (keyCode == 257 && !this.searchText.isBlank()) {
                String name = this.searchText.trim();
                if (NetworkSync.friends.stream().noneMatch(f -> f.name().equalsIgnoreCase(name))) {
                    NetworkSync.sendFriendRequest(name);
                }
                this.searchText = "";
            }
            return true;
        }
        if (this.selectedId != null) {
            if (keyCode == 259 && !this.messageText.isEmpty()) {
                this.messageText = this.messageText.substring(0, this.messageText.length() - 1);
                return true;
            }
            // Either 257 or 335 sends the trimmed draft, to the party or to the selected player.
            // The call view has no text box, so sending is skipped there.
            if ((keyCode == 257 || keyCode == 335) && !this.messageText.isBlank() && !this.selectedId.equals(CALL_ID)) {
                if (this.selectedId.equals(PARTY_ID)) {
                    NetworkSync.sendPartyMessage(this.messageText.trim());
                } else {
                    NetworkSync.sendMessage(this.selectedId, this.messageText.trim());
                }
                this.messageText = "";
                this.chatScroll = 0.0;
                return true;
            }
        }
        // The friends key from UselessClient's player state closes the screen only while no
        // conversation is selected.
        if (keyCode == UselessClient.getPlayerState().friendsKey.getValue().intValue() && this.selectedId == null) {
            this.method_25419();
            return true;
        }
        return true;
    }

    /**
     * Search text is capped at 16 characters and the message draft at 256; extra input is dropped.
     * Nothing is typed into the draft while the call view is selected.
     */
    @Override
    public boolean method_25400(class_11905 character) {
        String typed = Character.toString(character.comp_4793());
        if (this.searchFocused) {
            if (this.searchText.length() < 16) {
                this.searchText = this.searchText + typed;
            }
        } else if (this.selectedId != null && !this.selectedId.equals(CALL_ID) && this.messageText.length() < 256) {
            this.messageText = this.messageText + typed;
        }
        return true;
    }

    /**
     * The scroll target is picked by comparing the mouse x, divided by guiScale, with panelX. The
     * list scrolls 20 units per step, clamped to 0..max(0, (n + 2) * 34 - (scaledHeight - 120));
     * for example, 10 friends at scaledHeight 504 allow 408 - 384 = 24.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseX / this.guiScale >= this.getPanelX()) {
            this.scrollOffset = class_3532.method_15350(this.scrollOffset - verticalAmount * 20.0, 0.0, Math.max(0, (this.getFilteredFriends().size() + 2) * 34 - (this.scaledHeight - 120)));
        } else {
            // The chat has only a lower bound of zero; scrolling up raises chatScroll, which
            // reveals older messages.
            this.chatScroll = Math.max(0.0, this.chatScroll + verticalAmount * 20.0);
        }
        return true;
    }

    /**
     * Geometry in layout units plus the member shown; ringing is true for invitees who are still
     * being rung.
     */
    record VoiceTile(int x, int y, int width, int height, NetworkSync.Friend member, boolean ringing) {
    }

    /**
     * x is the left edge; each caller supplies the y and height of its own button row, so only x
     * and width need to match between drawing and clicks.
     */
    record MenuItem(int x, int width, String label, int color, Runnable action) {
    }
}
