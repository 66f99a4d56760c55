/*
 * Draws and drives a scaled, Discord-style panel for browsing servers, voice channels and the
 * current call. All live data is read from DiscordRpc's static fields, and user actions go back
 * through its methods. Initialisation computes a scale factor and a virtual screen size, and
 * render, click and scroll handling all derive the panel rectangle from that size, so drawn areas
 * and hit tests line up. Until DiscordRpc reports authorisation, only a connect prompt is drawn
 * and every click is consumed. After that, three columns show guilds, the selected guild's
 * channels and call controls.
 */
package net.torrizo.uselessclient.modules;

import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

public class DiscordScreen extends class_437 {

	private static final int BLURPLE = 0xFF5865F2;
	/**
	 * Static so the choice outlives this screen instance; initialisation reloads that guild's
	 * channels when the screen is opened again.
	 */
	private static @Nullable String selectedGuildId;

	private final @Nullable class_437 parentScreen;
	/**
	 * Pixel offsets in the scaled layout space; the scroll handler clamps guild scroll at both
	 * ends but keeps channel scroll only at or above zero.
	 */
	private double guildScroll;
	private double channelScroll;
	private float scale = 1;
	/**
	 * Window size divided by scale, so the layout can assume a space of at least 700 by 400
	 * whenever the window is smaller.
	 */
	private int screenWidth;
	private int screenHeight;

	public DiscordScreen(@Nullable class_437 parent) {
		super(class_2561.method_43470("Discord"));
		parentScreen = parent;
	}

	@Override
	protected void method_25426() {
		// Only shrinks, never enlarges: a 560x300 window gives min(1, 0.8, 0.75) = 0.75, so
		// screenWidth = 746 and screenHeight = 400.
		scale = Math.min(1, Math.min(field_22789 / 700F, field_22790 / 400F));
		screenWidth = (int) (field_22789 / scale);
		screenHeight = (int) (field_22790 / scale);
		// Data is requested only once authorised; rendering then shows whatever DiscordRpc has
		// loaded so far, such as a loading message while channelsByGuild lacks the guild.
		if (DiscordRpc.authorized) {
			DiscordRpc.loadGuilds();
			DiscordRpc.refreshVoiceState();
			if (selectedGuildId != null) DiscordRpc.loadChannels(selectedGuildId);
		}
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	@Override
	public void method_25419() {
		// Returns to the screen that opened this one, which may be null.
		field_22787.method_1507(parentScreen);
	}

	@Override
	public void method_25420(class_332 guiGraphics, int i, int j, float f) {
		// The extra backdrop is drawn only when field_1687 is null; the whole unscaled window is
		// then dimmed with half-transparent black.
		if (field_22787.field_1687 == null) method_57728(guiGraphics, f);
		guiGraphics.method_71278();
		guiGraphics.method_25294(0, 0, field_22789, field_22790, 0x80000000);
	}

	/**
	 * Centres horizontally: with the 746-wide example, the width is min(716, 660) = 660 and x =
	 * (746 - 660) / 2 = 43.
	 */
	private int panelX() {
		return (screenWidth - panelWidth()) / 2;
	}

	private int panelWidth() {
		return Math.min(screenWidth - 30, 660);
	}

	/**
	 * Kept at least 10 from the top; at a height of 400 the panel is min(380, 360) = 360 tall and
	 * starts at y = 20.
	 */
	private int panelY() {
		return Math.max(10, (screenHeight - panelHeight()) / 2);
	}

	private int panelHeight() {
		return Math.min(screenHeight - 20, 360);
	}

	@Override
	public void method_25394(class_332 guiGraphics, int i, int j, float f) {
		// Every exit from this method pops this matrix, including the two early returns for the
		// unauthorised states.
		guiGraphics.method_51448().pushMatrix();
		guiGraphics.method_51448().scale(scale, scale);
		// Dividing by scale puts hover tests in the same virtual space as the layout.
		int mouseX = (int) (i / scale);
		int mouseY = (int) (j / scale);

		int x = panelX();
		int y = panelY();
		int width = panelWidth();
		int height = panelHeight();
		DrawUtil.fillRoundedRect(guiGraphics, x, y, width, height, 8, 0xF0313338);
		// header
		DrawUtil.fillRoundedRect(guiGraphics, x, y, width, 30, 8, 0xFF1E1F22);
		// Squares off the header's lower rounded corners by overdrawing its bottom 8 pixels.
		guiGraphics.method_25294(x, y + 22, x + width, y + 30, 0xFF1E1F22);
		// discord wordmark
		DrawUtil.fillCircle(guiGraphics, x + 16, y + 15, 7, BLURPLE);
		DrawUtil.drawText(guiGraphics, "DISCORD", x + 30, y + 11, 0xFFFFFFFF);
		DrawUtil.drawText(guiGraphics, field_22793.method_27523(DiscordRpc.status, width - 220),
				x + 90, y + 11, 0xFFB5BAC1);
		// The click handler tests the same 88 by 18 rectangle; the label depends on voiceEnabled.
		if (!DiscordRpc.authorized) {
			int buttonX = x + width - 96;
			DrawUtil.fillRoundedRect(guiGraphics, buttonX, y + 6, 88, 18, 4,
					DrawUtil.isHovered(mouseX, mouseY, buttonX, y + 6, 88, 18) ? 0xFF4752C4 : BLURPLE);
			DrawUtil.drawCenteredText(guiGraphics, DiscordRpc.voiceEnabled ? "Try again" : "Connect", x + width - 52, y + 11, 0xFFFFFFFF);
		}
		// When voiceEnabled is set without authorisation, the tester notice replaces the connect
		// hint.
		if (!DiscordRpc.authorized && DiscordRpc.voiceEnabled) {
			DrawUtil.drawCenteredText(guiGraphics, "Your Discord status shows that you play Useless Client.", x + width / 2, y + height / 2 - 16, 0xFFB5BAC1);
			DrawUtil.drawCenteredText(guiGraphics, "Joining voice calls from Minecraft is only available for testers.", x + width / 2, y + height / 2 - 2, 0xFF80848E);
			DrawUtil.drawCenteredText(guiGraphics, "Got tester access? Click Try again.", x + width / 2, y + height / 2 + 12, 0xFF80848E);
			guiGraphics.method_51448().popMatrix();
			return;
		}
		if (!DiscordRpc.authorized) {
			DrawUtil.drawCenteredText(guiGraphics, "Click Connect and confirm in your Discord app.", x + width / 2, y + height / 2 - 10, 0xFFB5BAC1);
			DrawUtil.drawCenteredText(guiGraphics, "Then join any voice channel right from Minecraft.", x + width / 2, y + height / 2 + 4, 0xFF80848E);
			guiGraphics.method_51448().popMatrix();
			return;
		}
		// Guilds take a 50-wide column on the left and the call panel 200 on the right; channels
		// fill the width between them.
		drawGuilds(guiGraphics, x, y + 30, height - 30, mouseX, mouseY);
		drawChannels(guiGraphics, x + 50, y + 30, width - 50 - 200, height - 30, mouseX, mouseY);
		drawCallPanel(guiGraphics, x + width - 200, y + 30, 200, height - 30, mouseX, mouseY);
		guiGraphics.method_51448().popMatrix();
	}

	private void drawGuilds(class_332 guiGraphics, int x, int y, int height, int mouseX, int mouseY) {
		guiGraphics.method_25294(x, y, x + 50, y + height - 6, 0xFF1E1F22);
		// The scissor keeps scrolled icons inside the column; it is switched off at the end of the
		// method.
		guiGraphics.method_44379(x, y, x + 50, y + height - 6);
		// Icons start 6 pixels below the top and repeat every 42 (a 36 icon plus a 6 gap), the
		// same spacing the click handler divides by.
		int offsetY = y + 6 - (int) guildScroll;
		for (DiscordRpc.Guild guild : DiscordRpc.guilds) {
			int iconX = x + 7;
			boolean selected = guild.getId().equals(selectedGuildId);
			boolean hovered = DrawUtil.isHovered(mouseX, mouseY, iconX, offsetY, 36, 36);
			if (selected) guiGraphics.method_25294(x, offsetY + 8, x + 3, offsetY + 28, 0xFFFFFFFF);
			// While the loader returns null, a shape with the guild's initials is drawn instead.
			class_2960 icon = DiscordAvatarLoader.loadAvatar(guild.getIconUrl());
			if (icon != null) {
				guiGraphics.method_25302(class_10799.field_56883, icon, iconX, offsetY, 0, 0, 36, 36, 36, 36, 36, 36);
			} else {
				DrawUtil.fillRoundedRect(guiGraphics, iconX, offsetY, 36, 36, !selected && !hovered ? 18 : 10,
						!selected && !hovered ? 0xFF313338 : BLURPLE);
				DrawUtil.drawCenteredText(guiGraphics, initials(guild.getName()), x + 25, offsetY + 14, 0xFFFFFFFF);
			}
			if (hovered) guiGraphics.method_71276(class_2561.method_43470(guild.getName()), mouseX, mouseY);
			offsetY += 42;
		}
		guiGraphics.method_44380();
	}

	/**
	 * Takes the first character of each whitespace-separated word that starts with a letter or
	 * digit, up to three: "Useless Client Hub" gives "UCH". If no word qualifies, as in "!! ??",
	 * the name's first two characters are used; an empty name gives an empty string.
	 */
	private static String initials(String name) {
		StringBuilder result = new StringBuilder();
		for (String part : name.split("\\s+")) {
			if (!part.isEmpty() && Character.isLetterOrDigit(part.charAt(0))) result.append(part.charAt(0));
			if (result.length() >= 3) break;
		}
		return result.isEmpty() ? name.substring(0, Math.min(2, name.length())) : result.toString();
	}

	private void drawChannels(class_332 guiGraphics, int x, int y, int width, int height, int mouseX, int mouseY) {
		guiGraphics.method_25294(x, y, x + width, y + height - 6, 0xFF2B2D31);
		if (selectedGuildId == null) {
			DrawUtil.drawCenteredText(guiGraphics, "Pick a server on the left", x + width / 2, y + 30, 0xFF80848E);
			return;
		}
		// A null entry means the guild's channel list has not arrived yet.
		List<DiscordRpc.VoiceChannel> channels = DiscordRpc.channelsByGuild.get(selectedGuildId);
		if (channels == null) {
			DrawUtil.drawCenteredText(guiGraphics, "Loading voice channels ...", x + width / 2, y + 30, 0xFF80848E);
			return;
		}
		guiGraphics.method_44379(x, y, x + width, y + height - 6);
		int offsetY = y + 6 - (int) channelScroll;
		DrawUtil.drawText(guiGraphics, "VOICE CHANNELS", x + 8, offsetY + 2, 0xFF949BA4);
		offsetY += 14;
		// Compared by id, so a selected channel from another guild highlights nothing here.
		String selectedChannelId = DiscordRpc.selectedChannel == null ? null : DiscordRpc.selectedChannel.getId();
		for (DiscordRpc.VoiceChannel channel : channels) {
			boolean hovered = DrawUtil.isHovered(mouseX, mouseY, x + 4, offsetY, width - 8, 18);
			boolean selected = channel.getId().equals(selectedChannelId);
			if (hovered || selected) {
				DrawUtil.fillRoundedRect(guiGraphics, x + 4, offsetY, width - 8, 18, 3,
						selected ? 0xFF404249 : 0xFF35373C);
			}
			// Channels whose type is 13 get a different prefix symbol from all others.
			String prefix = channel.getType() == 13 ? "◎ " : "♪ ";
			DrawUtil.drawText(guiGraphics, prefix + channel.getName(), x + 10, offsetY + 5, selected ? 0xFFFFFFFF : 0xFFB5BAC1);
			if (hovered && !selected) DrawUtil.drawText(guiGraphics, "Join", x + width - 34, offsetY + 5, 0xFF00A8FC);
			offsetY += 20;
			for (DiscordRpc.VoiceMember member : channel.getVoiceStates()) {
				int avatarSize = 12;
				drawMemberAvatar(guiGraphics, member, x + 22, offsetY, avatarSize);
				DrawUtil.drawText(guiGraphics, field_22793.method_27523(member.getName(), width - 60), x + 38, offsetY + 2, 0xFF949BA4);
				offsetY += avatarSize + 3;
			}
		}
		guiGraphics.method_44380();
	}

	private void drawMemberAvatar(class_332 guiGraphics, DiscordRpc.VoiceMember member, int x, int y, int size) {
		// Speaking users get a green circle 2 pixels wider than the avatar; it is drawn first so
		// the avatar covers its centre.
		if (DiscordRpc.speakingUsers.contains(member.getId())) {
			DrawUtil.fillCircle(guiGraphics, x + size / 2, y + size / 2, size / 2 + 2, 0xFF23A55A);
		}
		// A blurple circle is drawn while the avatar is not loaded.
		class_2960 avatar = DiscordAvatarLoader.loadAvatar(DiscordAvatarLoader.avatarUrl(member.getId(), member.getAvatar()));
		if (avatar != null) guiGraphics.method_25302(class_10799.field_56883, avatar, x, y, 0, 0, size, size, size, size, size, size);
		else DrawUtil.fillCircle(guiGraphics, x + size / 2, y + size / 2, size / 2, 0xFF5865F2);
	}

	private void drawCallPanel(class_332 guiGraphics, int x, int y, int width, int height, int mouseX, int mouseY) {
		DiscordRpc.VoiceChannel channel = DiscordRpc.selectedChannel;
		DrawUtil.drawText(guiGraphics, channel == null ? "NOT IN A CALL" : "VOICE CONNECTED", x + 10, y + 8,
				channel == null ? 0xFF949BA4 : 0xFF23A55A);
		if (channel != null) {
			DrawUtil.drawText(guiGraphics, field_22793.method_27523(channel.getName(), width - 20), x + 10, y + 20, 0xFFFFFFFF);
			int offsetY = y + 36;
			for (DiscordRpc.VoiceMember member : channel.getVoiceStates()) {
				// Stops listing once a row would start lower than 60 above the bottom, which keeps
				// members clear of the buttons at height - 32.
				if (offsetY > y + height - 60) break;
				drawMemberAvatar(guiGraphics, member, x + 10, offsetY, 16);
				// Deafened wins over muted, and self and server flags count alike; §c is the red
				// colour code.
				String suffix = member.isSelfDeafened() || member.isDeafened() ? " §c(deaf)"
						: member.isSelfMuted() || member.isMuted() ? " §c(muted)" : "";
				DrawUtil.drawText(guiGraphics, field_22793.method_27523(member.getName(), width - 80) + suffix, x + 32, offsetY + 4, 0xFFDBDEE1);
				offsetY += 20;
			}
		}
		// These positions must match the click handler: buttons at x + 8, 70 and 132, each 58 by
		// 20.
		int buttonY = y + height - 32;
		drawButton(guiGraphics, x + 8, buttonY, 58, DiscordRpc.muted ? "Unmute" : "Mute",
				DiscordRpc.muted ? 0xFFDA373C : 0xFF4E5058, mouseX, mouseY);
		drawButton(guiGraphics, x + 70, buttonY, 58, DiscordRpc.deafened ? "Undeafen" : "Deafen",
				DiscordRpc.deafened ? 0xFFDA373C : 0xFF4E5058, mouseX, mouseY);
		if (channel != null) {
			drawButton(guiGraphics, x + 132, buttonY, 58, "Leave", 0xFFDA373C, mouseX, mouseY);
		}
	}

	private void drawButton(class_332 guiGraphics, int x, int y, int width, String label, int color, int mouseX, int mouseY) {
		// On hover, the colour is lightened 15 percent toward white.
		DrawUtil.fillRoundedRect(guiGraphics, x, y, width, 20, 4,
				DrawUtil.isHovered(mouseX, mouseY, x, y, width, 20) ? DrawUtil.lerpColor(color, 0xFFFFFFFF, 0.15F) : color);
		DrawUtil.drawCenteredText(guiGraphics, label, x + width / 2, y + 6, 0xFFFFFFFF);
	}

	@Override
	public boolean method_25402(class_11909 mouseButtonEvent, boolean bl) {
		// Converts the event position into the scaled layout space used by rendering.
		double mouseX = mouseButtonEvent.comp_4798() / scale;
		double mouseY = mouseButtonEvent.comp_4799() / scale;
		int x = panelX();
		int y = panelY();
		int width = panelWidth();
		int height = panelHeight();
		// While unauthorised, every click is consumed and only the header button acts. If not
		// connected, it connects with the module's trimmed app id; otherwise it disables voice and
		// requests authorisation.
		if (!DiscordRpc.authorized) {
			int buttonX = x + width - 96;
			if (DrawUtil.isHovered(mouseX, mouseY, buttonX, y + 6, 88, 18)) {
				if (!DiscordRpc.connected) DiscordRpc.connect(ModuleManager.getModule(DiscordRpModule.class).appId.getValue().trim());
				else {
					DiscordRpc.setVoiceEnabled(false);
					DiscordRpc.authorize();
				}
			}
			return true;
		}
		if (mouseX >= x && mouseX < x + 50 && mouseY >= y + 30 && mouseY < y + height - 6) {
			// Inverts the icon layout: with no scroll, a click at y + 80 gives (80 - 36) / 42 = 1,
			// the second guild. Clicks in the gap under an icon count for that icon.
			int index = (int) ((mouseY - (y + 36) + guildScroll) / 42);
			if (index >= 0 && index < DiscordRpc.guilds.size()) {
				selectedGuildId = DiscordRpc.guilds.get(index).getId();
				// Channel scroll is reset because the new guild's list has a different length.
				channelScroll = 0;
				DiscordRpc.loadChannels(selectedGuildId);
			}
			return true;
		}
		int buttonsX = x + width - 200;
		int buttonY = y + height - 32;
		if (DrawUtil.isHovered(mouseX, mouseY, buttonsX + 8, buttonY, 58, 20)) {
			DiscordRpc.setMuted(!DiscordRpc.muted);
			return true;
		}
		if (DrawUtil.isHovered(mouseX, mouseY, buttonsX + 70, buttonY, 58, 20)) {
			DiscordRpc.setDeafened(!DiscordRpc.deafened);
			return true;
		}
		if (DiscordRpc.selectedChannel != null && DrawUtil.isHovered(mouseX, mouseY, buttonsX + 132, buttonY, 58, 20)) {
			DiscordRpc.leaveChannel();
			return true;
		}
		// The channel area spans from the guild column to the call panel. Clicks on member lines
		// or past the last channel fall through and return false.
		if (selectedGuildId != null && mouseX >= x + 50 && mouseX < buttonsX && mouseY >= y + 30 && mouseY < y + height - 6) {
			List<DiscordRpc.VoiceChannel> channels = DiscordRpc.channelsByGuild.get(selectedGuildId);
			if (channels == null) return true;
			// Same start as drawChannels: 30 for the header, plus 6 padding, minus scroll, plus
			// the 14-pixel heading.
			int offsetY = y + 36 - (int) channelScroll + 14;
			for (DiscordRpc.VoiceChannel channel : channels) {
				if (mouseY >= offsetY && mouseY < offsetY + 18) {
					DiscordRpc.joinChannel(channel.getId());
					// Reloads the list so the joined channel's members refresh.
					DiscordRpc.loadChannels(selectedGuildId);
					return true;
				}
				// Skips the channel row and its member lines; a channel with 3 members advances 20
				// + 45 = 65.
				offsetY += 20 + channel.getVoiceStates().size() * 15;
			}
		}
		return false;
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double d, double e) {
		// Scrolling over the guild column (left of x + 50 in scaled space) moves guilds; anywhere
		// else moves channels, 20 pixels per wheel step.
		if (mouseX / scale < panelX() + 50) {
			// The upper limit lets the last icon come into view: 10 guilds in a 360-tall panel
			// give max(0, 420 - 320) = 100.
			guildScroll = class_3532.method_15350(guildScroll - e * 20, 0, Math.max(0, DiscordRpc.guilds.size() * 42 - panelHeight() + 40));
		} else {
			channelScroll = Math.max(0, channelScroll - e * 20);
		}
		return true;
	}
}
