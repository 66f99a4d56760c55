/*
 * Feeds the Discord web page from DiscordRpc's shared state and turns page actions into DiscordRpc
 * calls. The first buildState after DiscordRpc.authorized becomes true asks for the guilds, the
 * voice state and the selected guild's channels; later builds only read what DiscordRpc holds.
 * State covers the connection flags, self mute and deafen, the guild list, the selected guild's
 * voice channels with their members, and DiscordRpc.selectedChannel. selectedGuild is static and
 * shared by all instances, while loaded belongs to each instance.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.class_310;

/**
 * The feature behind the web Discord page: the voice-channel browser plus the
 * connection/auth flow, delegating to {@link DiscordRpc}.
 */
public class DiscordFeature implements WebSection {

    // The guild picked in the sidebar.
    private static String selectedGuild;
    /**
     * Set once the initial loads have been requested, so they run at most once per instance;
     * nothing in this class clears it.
     */
    private boolean loaded;

    @Override
    public String getId() {
        return "discord";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public JsonObject buildState(ScreenFactory factory) {
        // Load guilds + the voice state once, after authorization.
        if (!loaded && DiscordRpc.authorized) {
            // Set before the calls so they are requested only on this first authorized build.
            loaded = true;
            DiscordRpc.loadGuilds();
            DiscordRpc.refreshVoiceState();
            // A guild chosen before authorization has its channels fetched now.
            if (selectedGuild != null) DiscordRpc.loadChannels(selectedGuild);
        }

        JsonObject root = new JsonObject();
        root.addProperty("status", DiscordRpc.status);
        root.addProperty("connected", DiscordRpc.connected);
        root.addProperty("authenticated", DiscordRpc.authorized);
        root.addProperty("selfMute", DiscordRpc.muted);
        root.addProperty("selfDeaf", DiscordRpc.deafened);
        // Null until a guild is picked; Gson then writes a JSON null.
        root.addProperty("selected", selectedGuild);

        JsonArray guilds = new JsonArray();
        for (DiscordRpc.Guild guild : DiscordRpc.guilds) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", guild.getId());
            entry.addProperty("name", guild.getName());
            entry.addProperty("icon", guild.getIconUrl());
            guilds.add(entry);
        }
        root.add("guilds", guilds);

        // With no guild picked, channels is left out. A guild with nothing in channelsByGuild yet
        // gives an empty array.
        if (selectedGuild != null) {
            root.add("channels", channelsToJson(
                    DiscordRpc.channelsByGuild.getOrDefault(selectedGuild, List.of())));
        }

        DiscordRpc.VoiceChannel voice = DiscordRpc.selectedChannel;
        if (voice != null) {
            // Reuses the channel encoder by wrapping the one channel in a list and taking the
            // single result.
            root.add("voice", channelsToJson(List.of(voice)).get(0));
        }
        return root;
    }

    private static JsonArray channelsToJson(List<DiscordRpc.VoiceChannel> channels) {
        JsonArray array = new JsonArray();
        for (DiscordRpc.VoiceChannel channel : channels) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", channel.getId());
            entry.addProperty("name", channel.getName());
            JsonArray users = new JsonArray();
            for (DiscordRpc.VoiceMember member : channel.getVoiceStates()) {
                JsonObject user = new JsonObject();
                user.addProperty("name", member.getName());
                user.addProperty("avatar", DiscordAvatarLoader.avatarUrl(member.getId(), member.getAvatar()));
                // A member counts as muted if either isMuted or isSelfMuted is true; deaf works
                // the same way with the deafen flags.
                user.addProperty("muted", member.isMuted() || member.isSelfMuted());
                user.addProperty("deaf", member.isDeafened() || member.isSelfDeafened());
                // Speaking is looked up by member id in DiscordRpc.speakingUsers at the time of
                // the build.
                user.addProperty("speaking", DiscordRpc.speakingUsers.contains(member.getId()));
                users.add(user);
            }
            entry.add("users", users);
            array.add(entry);
        }
        return array;
    }

    @Override
    public void apply(String action, JsonObject data, ScreenFactory factory) {
        switch (action) {
            case "connect" -> {
                // One action serves two steps. When not connected it connects with the trimmed app
                // id from DiscordRpModule. When already connected it turns voice off and then asks
                // for authorization.
                if (!DiscordRpc.connected) {
                    DiscordRpc.connect(ModuleManager.getModule(DiscordRpModule.class).appId.getValue().trim());
                } else {
                    DiscordRpc.setVoiceEnabled(false);
                    DiscordRpc.authorize();
                }
            }
            case "guild" -> {
                selectedGuild = data.get("id").getAsString();
                // Channels for the new guild are requested at once; buildState reads them from
                // channelsByGuild.
                DiscordRpc.loadChannels(selectedGuild);
            }
            case "join" -> {
                DiscordRpc.joinChannel(data.get("id").getAsString());
                // The selected guild's channel lists are requested again after a join.
                if (selectedGuild != null) DiscordRpc.loadChannels(selectedGuild);
            }
            // Mute and deafen send the opposite of the flag DiscordRpc currently holds.
            case "mute" -> DiscordRpc.setMuted(!DiscordRpc.muted);
            case "deafen" -> DiscordRpc.setDeafened(!DiscordRpc.deafened);
            case "leave" -> DiscordRpc.leaveChannel();
            case "web" -> {
                // The web screen opens only if WebUi reports that it is available.
                if (WebUi.isAvailable()) {
                    class_310.method_1551().method_1507(new MusicScreen(factory, MusicScreen.StreamService.DISCORD));
                }
            }
            default -> {
            }
        }
    }
}
