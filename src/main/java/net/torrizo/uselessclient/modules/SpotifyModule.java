package net.torrizo.uselessclient.modules;

import de.keksuccino.rinku.Rinku;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Opens the Spotify or Deezer website in the in-game browser, which needs the
 * Rinku mod to be loaded.
 */
public class SpotifyModule extends Module {
    /** Key that opens Spotify. */
    public final MouseBindSetting openSpotify;
    /** Playback volume in percent. */
    public final SliderSetting volume;
    public final MouseBindSetting openDeezer;

    public SpotifyModule() {
        super("spotify", "Spotify & Deezer", "Spotify and Deezer websites in the game (pause menu ♫ or a key)", () -> class_1802.field_23984, Category.UTILITY);
        this.hidden = true;
        // GLFW_KEY_UNKNOWN leaves the key unbound until the user sets one.
        openSpotify = addIntSetting("open", "Open Spotify", GLFW.GLFW_KEY_UNKNOWN);
        volume = addDoubleSettingWithTooltip("volume", "Volume", 80, 0, 100, 1, "%");
        openDeezer = addIntSetting("open_deezer", "Open Deezer", GLFW.GLFW_KEY_UNKNOWN);
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    /** Whether the Rinku mod is loaded. */
    public static boolean isRinkuLoaded() {
        return FabricLoader.getInstance().isModLoaded("rinku");
    }

    /**
     * Opens the browser over the given screen. Without Rinku a chat hint
     * explains what is missing instead.
     */
    public static void openBrowser(@Nullable class_437 parent) {
        // Passes null as the service choice straight to MusicBrowser.open.
        openBrowser(parent, null);
    }

    /** Opens Spotify ({@code deezer == false}) or Deezer ({@code true}). */
    public static void openBrowser(@Nullable class_437 parent, @Nullable Boolean deezer) {
        class_310 mc = class_310.method_1551();
        // Without Rinku, only a chat hint is shown, and only while a player exists. Otherwise
        // nothing happens.
        if (!isRinkuLoaded()) {
            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(class_2561.method_43470("§9[Useless] §fSpotify and Deezer need the in-game browser. Turn on \"In-game browser\" in the launcher settings and restart."), false);
            }
            return;
        }
        MusicBrowser.open(parent, deezer);
    }

    /** Service to open once in-game, from the uselessclient.openMusic system property. */
    private static final @Nullable String startupMusic =
            System.getProperty("uselessclient.openMusic");
    private boolean startupMusicHandled;

    private boolean sessionStarted;

    @Override
    public void onTick() {
        // Browser upkeep once a second while Rinku is running.
        if (mc.field_1724 != null && mc.field_1724.field_6012 % 20 == 0
                && FabricLoader.getInstance().isModLoaded("rinku")
                && de.keksuccino.rinku.Rinku.isInitialized()) {
            // isModLoaded is checked before Rinku.isInitialized, so the Rinku class is only
            // touched when the mod is present.
            MusicBrowser.pruneBrowsers();
        }

        // First tick with a player: start the music session if logged in.
        if (!sessionStarted && mc.field_1724 != null) {
            // Never reset, so the session is attempted once per module instance, even across
            // rejoins.
            sessionStarted = true;
            if (SpotifySpeaker.isLoggedIn()) {
                SpotifySpeaker.start();
            }
        }

        // Open the requested service once, 100 ticks after joining.
        if (startupMusic != null && !startupMusicHandled && mc.field_1724 != null
                && mc.field_1724.field_6012 > 100) {
            // Marked handled before opening, so a failed open is not retried. Any property value
            // other than "deezer" opens Spotify.
            startupMusicHandled = true;
            openBrowser(null, startupMusic.equals("deezer"));
        }

        // Both keys are read each tick, so both can open in the same tick.
        if (openSpotify.consumeClick()) openBrowser(null, false);
        if (openDeezer.consumeClick()) openBrowser(null, true);
    }

    @Override
    protected void onDisable() {
        // sessionStarted stays true, so re-enabling does not start a new session.
        SpotifySpeaker.stop();
    }
}
