/*
 * Builds a JSON snapshot of friends, friend requests, direct messages, party, voice and call data
 * for the "friends" section, and carries out the actions the page sends back. buildState reads
 * static state held in NetworkSync and VoiceChat, and it locks the partyMessages, partyInvites and
 * worldInvites collections while it iterates them. Each build also clears the unread count of the
 * selected friend. apply reads an optional "uuid" and a trimmed "text" from the request, then
 * dispatches on the action name to NetworkSync or VoiceChat. The static fields selected and
 * calling are set by apply and read back by later builds, so every instance shares them.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_310;

import org.jspecify.annotations.Nullable;

public class FriendsFeature implements WebSection {

    /**
     * The friend whose direct-message chat is shown. It is set by "select" and cleared when that
     * friend is removed.
     */
    private static @Nullable UUID selected;
    /**
     * The outgoing call target set by "call", with its start time in epoch milliseconds in
     * callingSince. It is cleared by "voiceLeave", or by buildState once voice is no longer active
     * in CALL mode.
     */
    private static @Nullable UUID calling;
    private static long callingSince;

    @Override
    public String getId() {
        return "friends";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public JsonObject buildState(ScreenFactory factory) {
        // Compared with message senders below to mark each message as "mine".
        UUID me = class_310.method_1551().method_1548().method_44717();
        JsonObject state = new JsonObject();
        state.addProperty("connected", NetworkSync.isConnected());
        state.addProperty("state", NetworkSync.statusMessage);
        state.addProperty("me", me.toString());
        // Only the friends list carries unread counts. The request lists pass false, so they have
        // no "unread" key.
        state.add("friends", friendsToJson(NetworkSync.friends, true));
        state.add("incoming", friendsToJson(NetworkSync.incomingRequests, false));
        state.add("outgoing", friendsToJson(NetworkSync.outgoingRequests, false));
        // Gson stores a null String as JSON null, so the page sees "selected": null when no chat
        // is open.
        state.addProperty("selected", selected == null ? null : selected.toString());
        if (selected != null) {
            JsonArray chat = new JsonArray();
            // A friend with no stored messages yields an empty chat array.
            for (NetworkSync.ChatMessage message : NetworkSync.directMessages.getOrDefault(selected, List.of())) {
                JsonObject entry = new JsonObject();
                entry.addProperty("text", message.text());
                entry.addProperty("time", message.time());
                entry.addProperty("mine", message.sender().equals(me));
                chat.add(entry);
            }
            state.add("chat", chat);
            // Removing the count on every build means that keeping a chat open marks its new
            // messages read at each refresh, so that friend's unread badge stays at zero.
            NetworkSync.unreadCounts.remove(selected);
        }
        // Read once into a local so that every field below comes from the same Party object, even
        // if NetworkSync.party is reassigned.
        NetworkSync.Party party = NetworkSync.party;
        if (party != null) {
            JsonObject partyJson = new JsonObject();
            partyJson.addProperty("leader", party.leader().toString());
            partyJson.addProperty("isLeader", party.isLeader(me));
            JsonArray members = new JsonArray();
            for (NetworkSync.Friend member : party.members()) {
                JsonObject entry = friendToJson(member, false);
                // getVoiceState may return null. The member is then reported as not in voice and
                // not muted.
                NetworkSync.VoiceState vs = NetworkSync.getVoiceState(member.uuid());
                entry.addProperty("voice", vs != null && vs.isInVoice());
                entry.addProperty("muted", vs != null && vs.isMuted());
                entry.addProperty("speaking", VoiceChat.isSpeaking(member.uuid()));
                members.add(entry);
            }
            partyJson.add("members", members);
            partyJson.add("invites", friendsToJson(party.invites(), false));
            JsonArray partyChat = new JsonArray();
            // Iterated under the list's own monitor. Writers that lock the same object cannot
            // change the list mid-loop.
            synchronized (NetworkSync.partyMessages) {
                for (NetworkSync.PartyMessage message : NetworkSync.partyMessages) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("name", message.senderName());
                    entry.addProperty("text", message.text());
                    entry.addProperty("time", message.time());
                    entry.addProperty("mine", message.sender().equals(me));
                    partyChat.add(entry);
                }
            }
            partyJson.add("chat", partyChat);
            state.add("party", partyJson);
        }
        JsonArray invites = new JsonArray();
        synchronized (NetworkSync.partyInvites) {
            for (NetworkSync.PartyInvite invite : NetworkSync.partyInvites) {
                JsonObject entry = new JsonObject();
                entry.addProperty("party", invite.partyId());
                entry.addProperty("name", invite.inviterName());
                invites.add(entry);
            }
        }
        state.add("partyInvites", invites);
        JsonArray worldInvites = new JsonArray();
        synchronized (NetworkSync.worldInvites) {
            // The position is exported as "index", and "worldJoin" sends it back to pick the
            // invite. An index is only meaningful while the list is unchanged, which is why
            // worldJoin checks its bounds again.
            for (int i = 0; i < NetworkSync.worldInvites.size(); i++) {
                NetworkSync.WorldInvite invite = NetworkSync.worldInvites.get(i);
                JsonObject entry = new JsonObject();
                entry.addProperty("index", i);
                entry.addProperty("name", invite.name());
                entry.addProperty("world", invite.world());
                worldInvites.add(entry);
            }
        }
        state.add("worldInvites", worldInvites);
        JsonObject voice = new JsonObject();
        voice.addProperty("active", VoiceChat.active);
        // The room is the mode's enum name in lower case, for example CALL becomes "call", or null
        // when no mode is set.
        voice.addProperty("room", VoiceChat.mode == null ? null : VoiceChat.mode.name().toLowerCase());
        voice.addProperty("muted", VoiceChat.muted);
        voice.addProperty("deafened", VoiceChat.deafened);
        voice.addProperty("error", VoiceChat.statusMessage);
        state.add("voice", voice);
        NetworkSync.Call active = NetworkSync.call;
        if (active != null) {
            JsonObject call = new JsonObject();
            call.add("members", friendsToJson(active.members(), false));
            call.add("ringing", friendsToJson(active.ringing(), false));
            call.addProperty("since", NetworkSync.callStartTime);
            state.add("call", call);
        }
        // Forget the outgoing call once voice is no longer in the call room.
        boolean inCall = VoiceChat.active && VoiceChat.mode == VoiceChat.ChatMode.CALL;
        // For example, if voice has not yet reached CALL mode when the next build runs after
        // "call", the outgoing call is dropped at once.
        if (calling != null && !inCall) calling = null;
        if (calling != null) {
            state.addProperty("calling", calling.toString());
            state.addProperty("callingSince", callingSince);
        }
        NetworkSync.CallState ringing = NetworkSync.activeCall;
        // An incoming call, kept apart from the joined call in NetworkSync.call, is reported as
        // "incomingCall" with the caller's name and the count of other participants.
        if (ringing != null) {
            JsonObject incoming = new JsonObject();
            incoming.addProperty("name", ringing.callerName());
            incoming.addProperty("others", ringing.otherCount());
            state.add("incomingCall", incoming);
        }
        return state;
    }

    /**
     * Keeps list order. An empty list gives an empty array.
     */
    private static JsonArray friendsToJson(List<NetworkSync.Friend> list, boolean withUnread) {
        JsonArray array = new JsonArray();
        for (NetworkSync.Friend friend : list) {
            array.add(friendToJson(friend, withUnread));
        }
        return array;
    }

    private static JsonObject friendToJson(NetworkSync.Friend friend, boolean withUnread) {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", friend.uuid().toString());
        json.addProperty("name", friend.name());
        json.addProperty("online", friend.isOnline());
        json.addProperty("server", friend.server());
        json.addProperty("status", friend.status());
        json.addProperty("lastSeen", friend.lastSeen());
        // Friends with no entry in unreadCounts report 0.
        if (withUnread) json.addProperty("unread", NetworkSync.unreadCounts.getOrDefault(friend.uuid(), 0));
        return json;
    }

    @Override
    public void apply(String action, JsonObject data, ScreenFactory factory) {
        // An absent "uuid" gives null, and an absent "text" gives an empty string. UUID.fromString
        // throws on a malformed value.
        UUID uuid = data.has("uuid") ? UUID.fromString(data.get("uuid").getAsString()) : null;
        String text = data.has("text") ? data.get("text").getAsString().trim() : "";
        switch (action) {
            case "select" -> {
                selected = uuid;
                if (uuid != null) NetworkSync.markRead(uuid);
            }
            case "add" -> {
                // Names must be 3 to 16 letters, digits or underscores, otherwise the request is
                // silently dropped. For example, "ab" is ignored.
                if (text.matches("[A-Za-z0-9_]{3,16}")) NetworkSync.sendFriendRequest(text);
            }
            case "accept" -> NetworkSync.acceptFriendRequest(uuid);
            case "remove" -> {
                NetworkSync.removeFriend(uuid);
                // Closes the open chat if it belonged to the removed friend.
                if (uuid.equals(selected)) selected = null;
            }
            case "message" -> {
                if (uuid != null && !text.isEmpty()) {
                    // Text is capped at 500 characters, so a 600-character message sends its first
                    // 500.
                    NetworkSync.sendMessage(uuid, text.length() > 500 ? text.substring(0, 500) : text);
                }
            }
            case "join" -> {
                String server = data.get("server").getAsString();
                // An empty server string is ignored.
                if (!server.isEmpty()) NetworkSync.joinServer(server);
            }
            case "partyInvite" -> NetworkSync.inviteToParty(uuid);
            case "partyAccept" -> NetworkSync.acceptPartyInvite(data.get("party").getAsString());
            case "partyDecline" -> NetworkSync.declinePartyInvite(data.get("party").getAsString());
            case "partyLeave" -> NetworkSync.leaveParty();
            case "partyKick" -> NetworkSync.kickFromParty(uuid);
            case "partyWarp" -> NetworkSync.warpParty();
            case "partyMessage" -> {
                if (!text.isEmpty()) {
                    NetworkSync.sendPartyMessage(text.length() > 500 ? text.substring(0, 500) : text);
                }
            }
            case "voiceJoin" -> VoiceChat.startParty();
            case "voiceLeave" -> {
                VoiceChat.stop();
                // Also forgets the outgoing call so buildState stops reporting it.
                calling = null;
            }
            case "mute" -> VoiceChat.toggleMute();
            case "deafen" -> VoiceChat.toggleDeafen();
            case "call" -> {
                NetworkSync.callPlayer(uuid);
                calling = uuid;
                // Exported as "callingSince" so the page can show how long the call has been
                // ringing.
                callingSince = System.currentTimeMillis();
            }
            case "callAccept" -> NetworkSync.acceptCall();
            case "callDecline" -> NetworkSync.declineCall();
            case "worldJoin" -> {
                int index = data.get("index").getAsInt();
                // Locks the same list that buildState locks, so the bounds check and get see one
                // consistent list.
                synchronized (NetworkSync.worldInvites) {
                    // An index outside the list is ignored. For example, index 2 in a two-entry
                    // list does nothing.
                    if (index >= 0 && index < NetworkSync.worldInvites.size()) {
                        NetworkSync.acceptWorldInvite(NetworkSync.worldInvites.get(index));
                    }
                }
            }
            case "reconnect" -> NetworkSync.reconnect();
            // Unknown actions are ignored.
            default -> {}
        }
    }
}
