/*
 * Shows a full-screen panel that embeds one windowless Rinku browser per streaming service and
 * forwards mouse and keyboard input to it, with a toolbar of tabs and navigation buttons, plus a
 * Spotify speaker bar, drawn above the page. Browsers live in the static browsers map, so they
 * outlive any single MusicScreen. method_25426 fetches or creates the browser for the current
 * service, and selectService and method_25432 pass it to throttleBrowser, which either hides it
 * (recording it in hiddenSince) or closes it. The static pruneBrowsers later inspects that shared
 * state while no MusicScreen is current.
 */
package net.torrizo.uselessclient.modules;

import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * The music screen: one embedded (windowless) browser per stream service, created on demand and
 * kept in a static map across screen opens. Switching tabs or closing the screen hides a browser
 * that still plays audio and drops it to 1 fps; a quiet one is closed.
 *
 * <p>Hidden browsers are checked by {@link #pruneBrowsers}: once their audio has been idle for two
 * minutes they are closed and recreated on the next open.
 */
public class MusicScreen extends class_437 {

    /**
     * Each constant carries the tab label, the start page also used by the Home button, and the
     * accent color. The label is also compared against toolbar button labels to find the
     * highlighted tab, so the two must match.
     */
    public enum StreamService {
        SPOTIFY("Spotify", "https://open.spotify.com/", 0xFF1DB954),
        DEEZER("Deezer", "https://www.deezer.com/", 0xFFA238FF),
        DISCORD("Discord", "https://discord.com/app", 0xFF5865F2);

        final String label;
        final String home;
        final int color;

        StreamService(String label, String home, int color) {
            this.label = label;
            this.home = home;
            this.color = color;
        }
    }

    /** One browser per service, kept across screen opens. */
    private static final Map<StreamService, RinkuBrowser> browsers = new EnumMap<>(StreamService.class);
    /**
     * Remembered across instances, so a screen opened without an explicit service returns to the
     * last selected tab; starts as Spotify.
     */
    private static StreamService lastService = StreamService.SPOTIFY;

    private final @Nullable class_437 parentScreen;
    private StreamService service;
    /**
     * Null when Rinku was not initialized when method_25426 ran. It is set to null again in
     * method_25432 after the browser is handed off.
     */
    private @Nullable RinkuBrowser browser;
    /**
     * Toggled by the "No sound?" button; cleared on a tab switch and by any click below the
     * toolbar.
     */
    private boolean showSoundHelp;

    /**
     * An explicit initialService takes precedence; null falls back to lastService.
     */
    public MusicScreen(@Nullable class_437 parent, @Nullable StreamService initialService) {
        super(class_2561.method_43470("Music"));
        this.parentScreen = parent;
        this.service = initialService != null ? initialService : lastService;
    }

    /**
     * The early return only applies when the target is current and already has a browser.
     * Reselecting the current tab with no browser re-runs method_25426, which retries creation
     * once Rinku is initialized. The outgoing browser is unfocused and throttled before
     * this.service changes, because throttleBrowser records state under the old key.
     */
    private void selectService(StreamService target) {
        if (target == this.service && this.browser != null) {
            return;
        }
        if (this.browser != null) {
            this.browser.setFocus(false);
            throttleBrowser(this.service, this.browser);
        }
        this.service = target;
        lastService = target;
        this.showSoundHelp = false;
        // Re-running method_25426 picks up the target's cached browser or creates one, shows it at
        // 60 fps and resizes it to the panel.
        this.method_25426();
    }

    @Override
    public boolean method_25421() {
        // Don't pause the game while this screen is open.
        return false;
    }

    /**
     * Also called from selectService on every tab switch; a cached browser is reused from the
     * static map rather than recreated.
     */
    @Override
    protected void method_25426() {
        AudioHandler.register();
        if (this.service == StreamService.SPOTIFY) {
            SpotifySpeaker.start(); // in-game transfer target
        }
        this.browser = browsers.get(this.service);
        if (this.browser == null && Rinku.isInitialized()) {
            // -Duselessclient.browserTestUrl overrides the start page of the Spotify tab.
            String overrideUrl = System.getProperty("uselessclient.browserTestUrl");
            String startUrl = overrideUrl != null && this.service == StreamService.SPOTIFY
                ? overrideUrl : this.service.home;
            this.browser = Rinku.createBrowser(startUrl, false);
            // Stored immediately, so a later open or tab switch reuses this browser instead of
            // creating a second one.
            browsers.put(this.service, this.browser);
        }
        if (this.browser != null) {
            showBrowser(this.browser);
            // Removing the hiddenSince entry marks the browser as shown, which is how
            // pruneBrowsers tells shown browsers from hidden ones.
            hiddenSince.remove(this.service);
        }
        // Runs even when no browser exists; resizeBrowser does nothing then.
        resizeBrowser();
    }

    /** Timestamps of when each browser was throttled and hidden - checked later by pruneBrowsers. */
    private static final Map<StreamService, Long> hiddenSince = new EnumMap<>(StreamService.class);

    /**
     * Restores a hidden browser to visible at 60 fps. Runtime failures from the browser are
     * swallowed, so showing a broken browser never aborts method_25426.
     */
    private static void showBrowser(RinkuBrowser b) {
        try {
            b.setWindowVisibility(true);
            b.setWindowlessFrameRate(60);
        } catch (RuntimeException ignored) {
        }
    }

    /** Hides a browser that played audio in the last five seconds at 1 fps - a quiet one is closed. */
    private static void throttleBrowser(StreamService service, RinkuBrowser b) {
        // The 5000 ms window decides the outcome: a browser that produced audio in the last five
        // seconds is kept alive but hidden at 1 fps, and anything quieter is closed at once.
        if (AudioHandler.isActive(b.getIdentifier(), 5000L)) {
            try {
                b.setWindowVisibility(false);
                b.setWindowlessFrameRate(1);
            } catch (RuntimeException ignored) {
            }
            // pruneBrowsers tests whether this entry is present, not its timestamp, to treat the
            // browser as hidden.
            hiddenSince.put(service, System.currentTimeMillis());
        } else {
            closeBrowser(service, b);
        }
    }

    /**
     * Both map entries are dropped before close is attempted. Even if close throws (which is only
     * logged), the service has no cached browser, and the next method_25426 builds a fresh one.
     */
    private static void closeBrowser(StreamService service, RinkuBrowser b) {
        browsers.remove(service);
        hiddenSince.remove(service);
        try {
            b.close();
        } catch (RuntimeException e) {
            UselessClient.LOGGER.warn("Could not close the {} browser", service, e);
        }
    }

    /**
     * Throttles browsers that are still shown while the screen is closed and closes hidden ones
     * that have been quiet for too long.
     */
    static void pruneBrowsers() {
        // While any MusicScreen is current, nothing is throttled or closed, including the browsers
        // of tabs that are not on screen.
        if (class_310.method_1551().field_1755 instanceof MusicScreen) {
            return; // the visible page keeps painting at 60 fps
        }
        for (StreamService service : StreamService.values()) {
            RinkuBrowser b = browsers.get(service);
            if (b == null) {
                continue;
            }
            // A missing hiddenSince entry means the browser was last shown, so it gets the same
            // five-second audio test as a tab switch. A hidden one is closed only when
            // AudioHandler.isActive reports no audio in the last 120000 ms; for example, a tab
            // hidden while playing and then silent for over two minutes is closed on the next
            // pass.
            if (!hiddenSince.containsKey(service)) {
                // Shown although the screen is closed - bounce it down.
                throttleBrowser(service, b);
            } else if (!AudioHandler.isActive(b.getIdentifier(), 120000L)) {
                // Quiet for two minutes -> the tab is dead; next open recreates it on demand.
                closeBrowser(service, b);
            }
        }
    }

    /**
     * Hands the browser to throttleBrowser and forgets it, so this instance stops forwarding input
     * to it; the static map still holds the browser if it was only hidden.
     */
    @Override
    public void method_25432() {
        if (this.browser != null) {
            this.browser.setFocus(false);
            throttleBrowser(this.service, this.browser);
            this.browser = null;
        }
        super.method_25432();
    }

    /**
     * Only drops focus here, unlike method_25432, which also throttles. It then passes
     * parentScreen, possibly null, to field_22787.method_1507. Both Escape and the ✖ button route
     * here.
     */
    @Override
    public void method_25419() {
        if (this.browser != null) {
            this.browser.setFocus(false);
        }
        this.field_22787.method_1507(this.parentScreen);
    }

    // ---- panel geometry ----------------------------------------------------

    private int panelLeft() {
        return 10;
    }

    /**
     * The bar needs both the Spotify tab and SpotifySpeaker.isInstalled(); every layout and click
     * check reads it through this method.
     */
    private boolean isSpeakerBarShown() {
        return this.service == StreamService.SPOTIFY && SpotifySpeaker.isInstalled();
    }

    /**
     * The 18 extra units leave room for the speaker bar drawn at y 31 to 49: panelTop is 34
     * without the bar and 52 with it.
     */
    private int panelTop() {
        return isSpeakerBarShown() ? 52 : 34;
    }

    /**
     * Status text for the speaker bar, shown while the current time is before speakerMessageUntil.
     * Both fields are written from the transfer thread as well as the render thread.
     */
    private String speakerMessage = "";
    private long speakerMessageUntil;

    /**
     * Builds a fresh button for the current speaker state, or returns null for any state not
     * listed. Each button ends at field_22789 - 22; for example, with width 480, "Link speaker"
     * starts at 374 and is 84 wide, "▶ Play here" is at 384 + 74, and "Retry" is at 414 + 44.
     */
    @Nullable
    private ToolbarButton speakerButton() {
        return switch (SpotifySpeaker.getState()) {
            case NEEDS_LINK -> new ToolbarButton("Link speaker", this.field_22789 - 106, 84, () -> {
                // Navigates only when a browser exists and a link URL is available.
                if (this.browser != null && SpotifySpeaker.getLinkUrl() != null) {
                    this.browser.loadURL(SpotifySpeaker.getLinkUrl()); // navigating the embedded browser
                }
            });
            case READY -> new ToolbarButton("▶ Play here", this.field_22789 - 96, 74, () -> {
                this.speakerMessage = "Moving playback to Minecraft ...";
                this.speakerMessageUntil = System.currentTimeMillis() + 8000;
                // SpotifySpeaker.startPlayback runs on its own named thread, so the click returns
                // immediately. A non-null result is shown as the error, and null as success, for
                // six seconds after it finishes, replacing the eight-second progress text.
                new Thread(() -> {
                    String error = SpotifySpeaker.startPlayback();
                    this.speakerMessage = error != null ? error : "Playing through Minecraft ✔";
                    this.speakerMessageUntil = System.currentTimeMillis() + 6000;
                }, "Useless-Speaker-Transfer").start();
            });
            case FAILED, STOPPED -> new ToolbarButton("Retry", this.field_22789 - 66, 44, SpotifySpeaker::start);
            default -> null;
        };
    }

    /**
     * The panel spans the width minus 10 units on each side. Math.max keeps width and height at
     * least 1 unit even on a tiny window.
     */
    private int panelWidth() {
        return Math.max(1, this.field_22789 - 20);
    }

    /**
     * Height is what remains below panelTop after a 10-unit bottom margin, e.g. 240 - 34 - 10 =
     * 196.
     */
    private int panelHeight() {
        return Math.max(1, this.field_22790 - this.panelTop() - 10);
    }

    /**
     * Left and top edges are inclusive; right and bottom edges are exclusive.
     */
    private boolean inPanel(double mouseX, double mouseY) {
        return mouseX >= this.panelLeft() && mouseY >= this.panelTop()
            && mouseX < this.panelLeft() + this.panelWidth() && mouseY < this.panelTop() + this.panelHeight();
    }

    /**
     * Maps GUI coordinates to browser pixels by subtracting the panel origin and multiplying by
     * the window scale. For example, mouseX 110 at scale 2 gives (110 - 10) * 2 = 200. The cast
     * truncates fractions, and points outside the panel give values outside the page.
     */
    private int toBrowserX(double mouseX) {
        return (int) ((mouseX - this.panelLeft()) * this.field_22787.method_22683().method_4495());
    }

    private int toBrowserY(double mouseY) {
        return (int) ((mouseY - this.panelTop()) * this.field_22787.method_22683().method_4495());
    }

    private void resizeBrowser() {
        if (this.browser != null) {
            // The page is rendered in real pixels: panel size times the GUI scale.
            double scale = this.field_22787.method_22683().method_4495();
            this.browser.resize((int) (this.panelWidth() * scale), (int) (this.panelHeight() * scale));
        }
    }

    /**
     * Keeps the page's pixel size in step with the panel after a resize.
     */
    @Override
    public void method_25410(int newWidth, int newHeight) {
        super.method_25410(newWidth, newHeight);
        this.resizeBrowser();
    }

    // ---- the control panel -------------------------------------------------

    record ToolbarButton(String label, int x, int width, Runnable action) {
    }

    /**
     * Rebuilt on every render and click, so the right-aligned buttons track field_22789. The
     * navigation lambdas use this.browser without a check; method_25402 filters them out by label
     * when it is null, and rendering only reads labels and positions.
     */
    private ToolbarButton[] buttons() {
        return new ToolbarButton[] {
            new ToolbarButton("Spotify", 10, 52, () -> selectService(StreamService.SPOTIFY)),
            new ToolbarButton("Deezer", 64, 50, () -> selectService(StreamService.DEEZER)),
            new ToolbarButton("Discord", 116, 54, () -> selectService(StreamService.DISCORD)),

            // Browser navigation (only functional when the browser exists)
            new ToolbarButton("◀", 176, 18, () -> this.browser.goBack()),
            new ToolbarButton("▶", 196, 18, () -> this.browser.goForward()),
            new ToolbarButton("⟳", 216, 18, () -> this.browser.reload()),
            new ToolbarButton("Home", 236, 36, () -> this.browser.loadURL(this.service.home)),

            new ToolbarButton("No sound?", this.field_22789 - 96, 64, () -> this.showSoundHelp = !this.showSoundHelp),
            new ToolbarButton("✖", this.field_22789 - 28, 18, this::method_25419),
        };
    }

    /**
     * Draw order matters: background, toolbar, URL field, speaker bar, page, and the help box last
     * so it overlays the page.
     */
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float deltaTicks) {
        super.method_25394(g, mouseX, mouseY, deltaTicks);
        DrawUtil.fillRoundedRect(g, 4, 4, this.field_22789 - 8, this.field_22790 - 8, 7, 0xD80B0E15);

        for (ToolbarButton button : this.buttons()) {
            boolean hovered = DrawUtil.isInside(mouseX, mouseY, button.x, 9, button.width, 18);
            // A button is highlighted when its label equals the current service's label, so only
            // the three tab buttons can light up.
            boolean isActive = button.label.equals(this.service.label);
            DrawUtil.fillRoundedRect(g, button.x, 9, button.width, 18, 5, isActive ? this.service.color : hovered ? 0xF01B2130 : 0xE0131722);
            // The "No sound?" label switches to the service color while the help box is open.
            DrawUtil.drawCenteredString(g, button.label, button.x + button.width / 2, 14, button.label.equals("No sound?") && this.showSoundHelp ? this.service.color : 0xFFF5F7FB);
        }

        // Show the URL of the current page in the free middle of the toolbar.
        if (this.browser != null) {
            String url = this.browser.getURL();
            // The URL field starts just right of Home (236 + 36 + 6) and ends 8 units before "No
            // sound?". For example, width 480 gives 480 - 96 - 8 - 278 = 98; a width of 40 or less
            // hides the field.
            int urlX = 278, urlWidth = this.field_22789 - 96 - 8 - urlX;
            if (urlWidth > 40 && url != null) {
                DrawUtil.fillRoundedRect(g, urlX, 9, urlWidth, 18, 5, 0xE0131722);
                DrawUtil.drawString(g, this.field_22793.method_27523(url.replaceFirst("^https://", ""), urlWidth - 10), urlX + 6, 14, 0xFF5E6779);
                if (this.browser.isLoading()) {
                    // Thin running indicator along the bottom edge of the URL field
                    int segment = Math.max(20, urlWidth / 4);
                    // The segment moves one unit every 6 ms and wraps after urlWidth + segment
                    // steps, starting fully left of the field. For example, urlWidth 98 gives a
                    // segment of 24 and offsets from -24 to 97, with the fill clamped to the field
                    // edges.
                    int offset = (int) ((System.currentTimeMillis() / 6) % (urlWidth + segment)) - segment;
                    g.method_25294(Math.max(urlX, urlX + offset), 25, Math.min(urlX + urlWidth, urlX + offset + segment), 27, this.service.color);
                }
            }
        }

        // The speaker control bar, only while the Spotify tab is active.
        if (this.isSpeakerBarShown()) {
            DrawUtil.fillRoundedRect(g, 10, 31, this.field_22789 - 20, 18, 5, 0xFF181818);
            // Auth failure is only checked in READY; when found, it turns the dot red and replaces
            // the status text.
            boolean authBlocked = SpotifySpeaker.getState() == SpotifySpeaker.SpeakerState.READY && SpotifySpeaker.detectAuthFailure();
            int dotColor = authBlocked ? 0xFFE5484D : switch (SpotifySpeaker.getState()) {
                case READY -> this.service.color;
                case NEEDS_LINK, STARTING -> 0xFFFFD02F;
                default -> 0xFFE5484D;
            };
            DrawUtil.fillCircle(g, 19, 40, 3, dotColor);
            String message;
            // A recent click message takes priority over the auth warning, which takes priority
            // over the state text.
            if (System.currentTimeMillis() < this.speakerMessageUntil) {
                message = this.speakerMessage;
            } else if (authBlocked) {
                message = "Spotify won't let this account play here (needs Premium) - play in the Spotify app or browser, the Music HUD shows it";
            } else {
                message = switch (SpotifySpeaker.getState()) {
                    case NEEDS_LINK -> "Hear Spotify in Minecraft: link the speaker once (Premium)";
                    case READY -> "Speaker ready - press Play here (or pick \"" + SpotifySpeaker.getDeviceName() + "\" as device)";
                    case STARTING -> "Starting the Useless speaker ...";
                    case FAILED -> "Speaker stopped: " + SpotifySpeaker.getLastError();
                    default -> "Speaker is off";
                };
            }
            ToolbarButton button = this.speakerButton();
            // Text stops 10 units before the speaker button, or 20 from the right edge when there
            // is none. It starts at x 27, hence the width textRight - 28.
            int textRight = button != null ? button.x - 10 : this.field_22789 - 20;
            DrawUtil.drawString(g, this.field_22793.method_27523(message, textRight - 28), 27, 36, 0xFFF5F7FB);
            if (button != null) {
                // This button rectangle (y 32, height 16) must match the hit test in method_25402.
                boolean hovered = DrawUtil.isInside(mouseX, mouseY, button.x, 32, button.width, 16);
                DrawUtil.fillRoundedRect(g, button.x, 32, button.width, 16, 4, hovered ? DrawUtil.lerpColor(this.service.color, 0xFFFFFFFF, 0.2f) : this.service.color);
                DrawUtil.drawCenteredString(g, button.label, button.x + button.width / 2, 36, 0xFF000000);
            }
        }

        // The browser page - or an honest explanation when the embedded browser is dead.
        DrawUtil.fillRect(g, this.panelLeft(), this.panelTop(), this.panelWidth(), this.panelHeight(), 0xFF121212);
        // A stopped Rinku takes priority over everything; next a ready texture is drawn. Otherwise
        // the loading message covers both a missing browser and one still preparing its texture.
        if (!Rinku.isInitialized()) {
            DrawUtil.drawCenteredString(g, "The in-game browser is not running.", this.field_22789 / 2, this.panelTop() + this.panelHeight() / 2 - 10, 0xFF9AA3B5);
            DrawUtil.drawCenteredString(g, "Is another Minecraft open? Close it, then restart this one.", this.field_22789 / 2, this.panelTop() + this.panelHeight() / 2 + 4, 0xFF5E6779);
        } else if (this.browser != null && this.browser.isTextureReady() && this.browser.getTextureIdentifier() != null) {
            // resizeBrowser sized the texture in real pixels; here panelWidth and panelHeight are
            // passed for every size argument of the draw.
            g.method_25290(class_10799.field_56883, this.browser.getTextureIdentifier(), this.panelLeft(), this.panelTop(), 0, 0, this.panelWidth(), this.panelHeight(), this.panelWidth(), this.panelHeight());
        } else {
            DrawUtil.drawCenteredString(g, "Loading " + this.service.label + " ...", this.field_22789 / 2, this.panelTop() + this.panelHeight() / 2 - 4, 0xFF9AA3B5);
        }

        // "No sound" explanation, pinned to the top right.
        if (this.showSoundHelp) {
            // The Deezer text is the fallback for any service other than Spotify and Discord.
            String[] lines = this.service == StreamService.SPOTIFY
                ? new String[] {"The built-in browser cannot play Spotify audio itself.",
                    "Use the Useless speaker (bar above, needs Premium):",
                    "link it once, then press Play here. Free account: open the",
                    "Spotify app and pick it under \"Connect to a device\"."}
                : this.service == StreamService.DISCORD
                    ? new String[] {"Log in with the QR code (Discord app on your phone) or e-mail.",
                        "You stay logged in. Voice keeps running when you close",
                        "this window while someone talks. Links open in your browser."}
                    : new String[] {"Log in with your Deezer account (top right).",
                        "Music keeps playing when you close this window.",
                        "Free accounts get shuffle play with ads on deezer.com."};
            // The box is at most 330 wide, narrower on small screens, and right-aligned 14 units
            // from the edge. Its height grows by 11 per line, e.g. 4 lines give 20 + 44 = 64.
            int boxWidth = Math.min(330, this.field_22789 - 40);
            int boxX = this.field_22789 - boxWidth - 14, boxY = 32;
            DrawUtil.fillRoundedRect(g, boxX, boxY, boxWidth, 20 + lines.length * 11, 6, 0xF8181818);
            DrawUtil.drawString(g, "No sound?", boxX + 8, boxY + 7, this.service.color);
            for (int i = 0; i < lines.length; i++) {
                DrawUtil.drawString(g, this.field_22793.method_27523(lines[i], boxWidth - 16), boxX + 8, boxY + 20 + i * 11, 0xFFF5F7FB);
            }
        }
    }

    // ---- input -------------------------------------------------------------

    @Override
    public boolean method_25402(class_11909 event, boolean isDoubleClick) {
        // Checked before the toolbar because panelTop is 52 here, so rows 31 to 48 also lie above
        // the panel. Any press there is consumed, even if it misses the button.
        if (this.isSpeakerBarShown() && event.comp_4799() >= 31 && event.comp_4799() < 49) {
            ToolbarButton button = this.speakerButton();
            if (button != null && DrawUtil.isInside(event.comp_4798(), event.comp_4799(), button.x, 32, button.width, 16)) {
                button.action.run();
            }
            return true;
        }
        if (event.comp_4799() < this.panelTop()) {
            for (ToolbarButton button : this.buttons()) {
                if (DrawUtil.isInside(event.comp_4798(), event.comp_4799(), button.x, 9, button.width, 18)
                    && (this.browser != null || !"◀▶⟳Home".contains(button.label))) {
                    button.action.run();
                    return true;
                }
            }
            return true; // clicks on the empty toolbar area are swallowed
        }
        // Any click on the page dismisses the sound help.
        if (this.showSoundHelp) {
            this.showSoundHelp = false;
        }
        // Presses that WebClipboard.isMiddleButton reports, presses outside the panel, and presses
        // with no browser fall through to the superclass handler. Forwarded presses also focus the
        // browser, so following keys reach it.
        if (this.browser != null && this.inPanel(event.comp_4798(), event.comp_4799()) && !WebClipboard.isMiddleButton(event.method_74245())) {
            this.browser.sendMousePress(this.toBrowserX(event.comp_4798()), this.toBrowserY(event.comp_4799()), event.method_74245());
            this.browser.setFocus(true);
            return true;
        }
        return super.method_25402(event, isDoubleClick);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Releases are forwarded without the panel test, so a press that began on the page still
        // gets its release after the pointer leaves it; coordinates may then lie outside the page.
        // Returns true in every case.
        if (this.browser != null && !WebClipboard.isMiddleButton(event.method_74245())) {
            this.browser.sendMouseRelease(this.toBrowserX(event.comp_4798()), this.toBrowserY(event.comp_4799()), event.method_74245());
        }
        return true;
    }

    public void method_16014(double mouseX, double mouseY) {
        // Forwards hover movement inside the panel to the page.
        if (this.browser != null && this.inPanel(mouseX, mouseY)) {
            this.browser.sendMouseMove(this.toBrowserX(mouseX), this.toBrowserY(mouseY));
        }
    }

    /**
     * Drags are forwarded as plain moves with no panel test, and the drag deltas are not used.
     */
    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        if (this.browser != null) {
            this.browser.sendMouseMove(this.toBrowserX(event.comp_4798()), this.toBrowserY(event.comp_4799()));
        }
        return true;
    }

    /**
     * Only the vertical offset is passed; the wheel event is consumed even outside the panel.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double xOffset, double yOffset) {
        if (this.browser != null && this.inPanel(mouseX, mouseY)) {
            this.browser.sendMouseWheel(this.toBrowserX(mouseX), this.toBrowserY(mouseY), yOffset, 0);
        }
        return true;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        if (event.comp_4795() == 256) { // GLFW_KEY_ESCAPE
            this.method_25419();
            return true;
        }
        // Every other key focuses the browser first. WebClipboard.handleKey gets the key first,
        // and it is sent to the page only when handleKey returns false.
        if (this.browser != null) {
            this.browser.setFocus(true);
            if (!WebClipboard.handleKey(this.browser, event.comp_4795(), event.comp_4797())) {
                this.browser.sendKeyPress(event.comp_4795(), event.comp_4796(), event.comp_4797());
            }
        }
        return true; // never let keys reach the screen behind this one
    }

    @Override
    public boolean method_16803(class_11908 event) {
        // Shortcuts are handled on the press - their releases are not forwarded
        if (this.browser != null && !WebClipboard.isClipboardKey(event.comp_4795(), event.comp_4797())) {
            this.browser.sendKeyRelease(event.comp_4795(), event.comp_4796(), event.comp_4797());
        }
        return true;
    }

    @Override
    public boolean method_25400(class_11905 event) {
        // Code point 0 is skipped; any other value is sent as a single char with 0 as the second
        // argument.
        if (this.browser != null && event.comp_4793() != 0) {
            this.browser.sendKeyTyped((char) event.comp_4793(), 0);
        }
        return true;
    }
}
