/*
 * Reports whether the current world can be opened or is already published through WorldPublisher,
 * along with its public address, its name, and the online friends, each with an invited flag. It
 * also handles opening the world, copying the address and sending invites. The invited set and the
 * status text belong to the instance and persist across builds, so the page shows who was already
 * invited and the result of the last action.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_310;

public class OpenWorldFeature implements WebSection {

    /**
     * Holds friends already invited by this instance. Nothing here clears it, so each friend gets
     * at most one invite per instance.
     */
    private final Set<UUID> invited = new HashSet<>();
    private String status = "";

    @Override
    public String getId() {
        return "openworld";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public JsonObject buildState(ScreenFactory factory) {
        JsonObject state = new JsonObject();
        state.addProperty("inWorld", class_310.method_1551().method_1576() != null);
        state.addProperty("canOpen", WorldPublisher.isSingleplayerServerRunning());
        state.addProperty("open", WorldPublisher.isPublished());
        state.addProperty("address", WorldPublisher.getPublicAddress());
        state.addProperty("world", WorldPublisher.getWorldName());
        state.addProperty("tunnel", WorldPublisher.isE4mcLoaded());
        state.addProperty("connected", NetworkSync.isConnected());
        state.addProperty("status", status);
        JsonArray friends = new JsonArray();
        for (NetworkSync.Friend friend : NetworkSync.friends) {
            // Offline friends are left out of the list.
            if (!friend.isOnline()) continue;
            JsonObject json = new JsonObject();
            json.addProperty("uuid", friend.uuid().toString());
            json.addProperty("name", friend.name());
            json.addProperty("invited", invited.contains(friend.uuid()));
            friends.add(json);
        }
        state.add("friends", friends);
        return state;
    }

    @Override
    public void apply(String action, JsonObject data, ScreenFactory factory) {
        // Read once before dispatch. "copy" and "invite" do nothing while it is null.
        String address = WorldPublisher.getPublicAddress();
        switch (action) {
            case "open" -> WorldPublisher.publishWorld();
            case "copy" -> {
                if (address != null) {
                    class_310.method_1551().field_1774.method_1455(address);
                    // The status appears in the next built state.
                    status = "Address copied";
                }
            }
            case "invite" -> {
                // A "uuid" is required; a missing or malformed one throws here.
                UUID uuid = UUID.fromString(data.get("uuid").getAsString());
                // The address is checked first, so a friend is not marked invited while nothing is
                // published. invited.add returns false for a repeat, which skips duplicate
                // invites.
                if (address != null && invited.add(uuid)) {
                    NetworkSync.sendWorldInvite(uuid, address, WorldPublisher.getWorldName());
                    status = "Invite sent";
                }
            }
            default -> {}
        }
    }
}
