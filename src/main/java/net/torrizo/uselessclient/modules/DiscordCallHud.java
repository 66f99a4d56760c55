/*
 * Renders DiscordRpc.selectedChannel as a channel line followed by one line per voice member, with
 * a green dot for those in speakingUsers and a tag for muted or deafened members. It keeps no
 * state of its own and reads the static fields of DiscordRpc on each render.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class DiscordCallHud extends HudModule {

    public DiscordCallHud() {
        super("discord_call", "Discord Call", "Display the Discord voice channel you are in and its members", () -> class_1802.field_8075, 0.82, 0.30, Category.UTILITY);
    }

    @Override
    public boolean isVisible() {
        // Hidden whenever no channel is selected, which is why render can simply stop on null
        // outside preview.
        return DiscordRpc.selectedChannel != null;
    }

    @Override
    public void render(class_332 g, boolean preview) {
        // Read once into a local, so a change to the static field during render cannot swap
        // channels between the null check and the loop.
        DiscordRpc.VoiceChannel channel = DiscordRpc.selectedChannel;
        if (preview && channel == null) {
            drawLines(g, List.of("» General", "§a● §fAlex", "§7● §fSteve §c(muted)"));
            return;
        }
        if (channel == null) return;
        List<String> lines = new ArrayList<>();
        lines.add("» " + channel.name());
        for (DiscordRpc.VoiceMember member : channel.voiceStates()) {
            // Deafened wins over muted, so only one tag is shown.
            String tag = member.deafened() || member.selfDeafened() ? " §c(deafened)"
                    : member.muted() || member.selfMuted() ? " §c(muted)" : "";
            // speakingUsers is matched by member id; a listed id gets the §a dot and any other id
            // gets the §7 dot.
            lines.add((DiscordRpc.speakingUsers.contains(member.id()) ? "§a● §f" : "§7● §f") + member.name() + tag);
        }
        drawLines(g, lines);
    }
}
