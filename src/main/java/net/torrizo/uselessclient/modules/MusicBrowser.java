/*
 * Static front door to the music screen. One method forwards pruning to MusicScreen. The other
 * maps an optional flag to a preselected stream service, builds a MusicScreen over the given
 * parent and shows it at once through the client's method_1507.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

/**
 * Entry points for the music screen.
 */
public final class MusicBrowser {

    /**
     * No instances; only static entry points.
     */
    private MusicBrowser() {
    }

    /**
     * Delegates to {@link MusicScreen#pruneBrowsers()}.
     */
    public static void pruneBrowsers() {
        // All pruning work happens in MusicScreen; nothing is done before or after it here.
        MusicScreen.pruneBrowsers();
    }

    /**
     * Opens the music screen over {@code parentScreen}.
     *
     * @param parentScreen the screen to return to, or {@code null}
     * @param deezer {@code true} for Deezer, {@code false} for Spotify, {@code null} for no preselected service
     */
    public static void open(@Nullable class_437 parentScreen, @Nullable Boolean deezer) {
        // Three-way mapping: null stays null so no service is preselected, true picks DEEZER and
        // false picks SPOTIFY. The screen is built and handed over immediately.
        class_310.method_1551().method_1507(new MusicScreen(parentScreen, deezer == null
                ? null
                : deezer ? MusicScreen.StreamService.DEEZER : MusicScreen.StreamService.SPOTIFY));
    }
}
