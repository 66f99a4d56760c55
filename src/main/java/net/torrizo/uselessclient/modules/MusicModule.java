/*
 * Shows the track reported by NowPlaying with cover art, title, artist and an optional progress
 * bar, and maps three bindable keys to play/pause, next and previous. In edit preview without a
 * track it draws sample text and a fixed 80 of 200 seconds so the layout can be placed.
 */
package net.torrizo.uselessclient.modules;

import java.util.Locale;

import net.minecraft.class_10799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public class MusicModule extends HudModule {

    private final BooleanSetting showCover = addBooleanSetting("cover", "Show Cover", true);
    private final BooleanSetting showProgress = addBooleanSetting("progress", "Show Progress Bar", true);
    private final BooleanSetting hidePaused = addBooleanSetting("hide_paused", "Hide when Paused", false);
    private final ColorSetting progressColor = (ColorSetting) addColorSetting("bar_color", "Progress Color", 0xFF3B82F6).visibleWhen(this.showProgress::getValue);
    private final MouseBindSetting playKey = this.addIntSetting("play", "Play / Pause", -1);
    private final MouseBindSetting nextKey = this.addIntSetting("next", "Next Track", -1);
    private final MouseBindSetting prevKey = this.addIntSetting("prev", "Previous Track", -1);

    public MusicModule() {
        super("music", "Music", "Show and control the music playing on your PC",
                () -> class_1802.field_8075, 0.01, 0.75, Category.UTILITY);
        this.hidden = true;
    }

    @Override
    public void onTick() {
        // Each key is checked separately, so several actions can fire in one tick.
        if (this.playKey.consumeClick()) NowPlaying.togglePlayPause();
        if (this.nextKey.consumeClick()) NowPlaying.skipNext();
        if (this.prevKey.consumeClick()) NowPlaying.skipPrevious();
    }

    @Override
    public boolean isVisible() {
        NowPlaying.Track track = NowPlaying.currentTrack();
        // Hidden while no track is known, and while paused when hidePaused is on.
        return track != null && (!this.hidePaused.getValue() || track.playing());
    }

    /**
     * Negatives clamp to 0 and minutes are not split into hours: 75.9 gives "1:15", 3725 gives
     * "62:05".
     */
    private static String formatTime(double seconds) {
        int s = (int) Math.max(0, seconds);
        return String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }

    @Override
    public void render(class_332 context, boolean editPreview) {
        NowPlaying.Track track = NowPlaying.currentTrack();
        // Without a track outside preview, the title line shows NowPlaying.getStatus() instead.
        String title = track != null ? track.title() : (editPreview ? "Song Title" : NowPlaying.getStatus());
        String artist = track != null ? track.artist() : (editPreview ? "Artist" : "");
        boolean cover = this.showCover.getValue() && (track != null || editPreview);
        // With a cover, text starts at 34: the 26 px tile at x 4 plus a 4 px gap.
        int textX = cover ? 34 : 5;
        // Width is at least 150 and at most textX + 158; a cover and a 200 px title give 34 + 150
        // + 8 = 192.
        this.width = Math.max(150, textX + Math.min(150, Math.max(client.field_1772.method_1727(title), client.field_1772.method_1727(artist))) + 8);
        // Two text lines + a two-pixel progress bar at the bottom.
        this.height = this.showProgress.getValue() ? 38 : 32;

        if (this.backgroundSetting.getValue()) {
            DrawUtil.fillRect(context, 0, 0, this.width, this.height, this.backgroundColorSetting.getColor());
        }

        // Cover art, or a music-note tile when no cover is available.
        if (cover) {
            class_2960 artId = NowPlaying.getCoverId();
            if (artId != null) {
                context.method_25290(class_10799.field_56883, artId, 4, 4, 0.0f, 0.0f, 26, 26, 26, 26);
            } else {
                DrawUtil.fillRect(context, 4, 4, 26, 26, 0xFF1A2131);
                context.method_51433(client.field_1772, "\u266A", 13, 13, 0xFF3B82F6, false);
            }
        }

        // A paused track gets two bar glyphs before its title.
        String line1 = (track != null && !track.playing() ? "\u275A\u275A " : "") + title;
        context.method_51433(client.field_1772, client.field_1772.method_27523(line1, this.width - textX - 4), textX, 6, this.textColorSetting.getColor(), this.textShadowSetting.getValue());
        // The artist line makes room for the elapsed-time display to its right.
        int timeWidth = this.showProgress.getValue() ? client.field_1772.method_1727("00:00 / 00:00") + 6 : 0;
        context.method_51433(client.field_1772, client.field_1772.method_27523(artist, this.width - textX - 4 - timeWidth), textX, 17, 0xFFA0A8B8, this.textShadowSetting.getValue());

        if (this.showProgress.getValue()) {
            double length = track != null ? track.length() : 200.0;
            double position = track != null ? NowPlaying.currentPosition() : 80.0;
            int barWidth = this.width - 8;
            DrawUtil.fillRect(context, 4, this.height - 5, barWidth, 2, 0x50FFFFFF);
            // A zero length draws only the empty track, with no fill or time.
            if (length > 0) {
                // The fraction is capped at 1 so a position past the reported length never
                // overruns the bar.
                DrawUtil.fillRect(context, 4, this.height - 5, (int) (barWidth * Math.min(1.0, position / length)), 2, this.progressColor.getColor());
                String time = formatTime(position) + " / " + formatTime(length);
                // Right-aligned on the artist line, in the space timeWidth reserved there.
                context.method_51433(client.field_1772, time, this.width - 4 - client.field_1772.method_1727(time), 17, 0xFF8A94A8, false);
            }
        }
    }
}
