/*
 * Opens the client's menus either as a web overlay page or, when web menus cannot be used, as a
 * native class_437 built by a supplier. Each frame of the web variant drains WebUi actions:
 * page-owned ones are routed to the matching WebSection, and module toggles and settings are
 * handled here. It then sends a full state, a page patch or a poll for persistent pages. The dirty
 * flags, pendingPage and currentTab link action handling to sending. Nothing is sent before the
 * page reports "ready", and without that report within ten seconds the fallback takes over.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/** WebUi menu bridge: action handling, keybind capture, and per-page dispatch for hybrid menu pages. */
public class ScreenFactory extends class_437 {
    /**
     * Page id this menu was opened with; it counts as the active page until the overlay reports a
     * tab, and isAntiCheat checks it.
     */
    private final String id;
    /**
     * Passed to field_22787.method_1507 on close and used as the parent of the classic mod menu;
     * may be null.
     */
    private final @Nullable class_437 parentScreen;

    /**
     * Native classic fallback. Holds only a supplier so the fallback screen
     * is created only when the menu needs it.
     */
    private final Supplier<class_437> fallbackFactory;
    /**
     * Starts true so the first frame after "ready" sends a full state with every page; set again
     * by markDirty, a skin change, a tab change and "ready".
     */
    private boolean stateDirty = true;
    /**
     * Requests a state push without pages or assets after an action; a full update supersedes it.
     */
    private boolean pageDirty;
    /**
     * Id of one page whose state goes out as a patch on the next ready frame; cleared after
     * sending or when a full update goes out.
     */
    private @Nullable String pendingPage;
    /**
     * Whether buildDelta assets were included in a full update; reset by "ready" and by skin
     * library changes so the next full update carries them again.
     */
    private boolean assetsSent;
    /**
     * Set true only by the page's "ready" action; until then nothing is sent and the spinner is
     * drawn.
     */
    private boolean webReady;
    /**
     * Two capture modes: listeningBind for a module's MouseBindSetting and listeningKey for a
     * class_304 mapping. listeningId names the capture for the page and is sent only while one of
     * them is set.
     */
    private @Nullable MouseBindSetting listeningBind;
    private @Nullable class_304 listeningKey;
    private @Nullable String listeningId;
    private float fadeIn;
    /**
     * Start of the overlay session, compared against the ten-second readiness limit in the render
     * method.
     */
    private long openedAtMillis;
    /**
     * Last skin path seen, so a changed path triggers a full update.
     */
    private String lastSkin = "";
    /**
     * editing and layerOpen come from the page's "ui" action. While either is true, key code 256
     * does not close the menu; editing also blocks the menu key.
     */
    private boolean editing;
    private boolean layerOpen;
    /**
     * Static, so each icon file name is looked up at most once per class load and shared by all
     * instances.
     */
    private static final Set<String> iconsWritten = new HashSet<>();
    /**
     * Registration order is the order pages are built and dispatched in. A second section with an
     * id already used would also receive that page's actions, and its state would replace the
     * first one's under the same JSON key.
     */
    private static final List<WebSection> webPages = new ArrayList<>();

    /**
     * Adds a page to the shared list with no duplicate check.
     */
    public static void register(WebSection page) {
        webPages.add(page);
    }

    static {
        register(new FriendsFeature());
        register(new EmotesFeature());
        register(new EmoteEditorFeature());
        register(new CosmeticsFeature());
        register(new ProfileSection());
        register(new WaypointSection());
        register(new PackOrganizerFeature());
        register(new PvpPackSection());
        register(new KeybindsFeature());
        register(new AssistantFeature());
        register(new DiscordFeature());
        register(new MicFeature());
        register(new ChatFeature());
        register(new OpenWorldFeature());
        register(new AntiCheatFeature());
    }
    /**
     * Tab last reported by the page through the "ui" action, or null before the first report.
     */
    private @Nullable String currentTab;
    /**
     * Counts only frames where nothing else is sent, and drives the persistent pages' poll
     * intervals.
     */
    private int tickCount;

    public static class_437 friendsScreen(@Nullable class_437 parent) {
        return create("friends", parent, () -> new FriendsScreen(parent));
    }

    public static class_437 emotesScreen(@Nullable class_437 parent) {
        return create("emotes", parent, () -> new EmotesScreen(parent));
    }

    /**
     * Hands the animation and save callback to the web editor page before the presentation is
     * chosen, so the page has them when it builds its state; the classic editor gets the same
     * arguments if it is used instead.
     */
    public static class_437 emoteEditorScreen(class_437 parent, Animation animation, boolean isNew, Consumer<Animation> onSave) {
        openEmoteEditorFeature(animation, onSave);
        return create("emote-editor", parent, () -> new EmoteEditorScreen(parent, animation, isNew, onSave));
    }

    /** Hands the animation to the web emote editor page. */
    public static void openEmoteEditorFeature(Animation animation, Consumer<Animation> onSave) {
        // Every registered EmoteEditorFeature receives the animation, not just the first.
        for (WebSection section : webPages) {
            if (section instanceof EmoteEditorFeature editor) {
                editor.open(animation, onSave);
            }
        }
    }

    public static class_437 profilesScreen(@Nullable class_437 parent) {
        return create("profiles", parent, () -> ModMenuScreen.openProfiles(parent));
    }

    public static class_437 waypointsScreen(@Nullable class_437 parent) {
        return create("waypoints", parent, () -> new WaypointScreen(parent));
    }

    public static class_437 packOrganizerScreen(@Nullable class_437 parent) {
        return create("pack-organizer", parent, () -> new PackOrganizerScreen(parent));
    }

    public static class_437 pvpPacksScreen(@Nullable class_437 parent) {
        return create("pvp-packs", parent, () -> new PvpPacksScreen(parent));
    }

    public static class_437 keybindsScreen(@Nullable class_437 parent) {
        return create("keybinds", parent, () -> new KeybindSearchScreen(parent));
    }

    /**
     * Compares against the reported tab, falling back to the opening id. A menu opened as "mods"
     * with no tab reported yet answers true for "mods" only.
     */
    public boolean isActivePage(String page) {
        return page.equals(currentTab == null ? id : currentTab);
    }

    /**
     * Starts a capture for a class_304 mapping and clears any module bind capture. The id is
     * "minecraft:" plus the button number, e.g. "minecraft:0".
     */
    public void listenForKey(class_304 mapping, int mouseButton) {
        listeningBind = null;
        listeningKey = mapping;
        listeningId = "minecraft:" + mouseButton;
        markDirty();
    }

    /**
     * Ends a class_304 capture by calling class_304.method_1426 and
     * field_22787.field_1690.method_1640 after the mapping changed, then schedules a full update
     * so the page stops showing the capture.
     */
    private void clearListening() {
        listeningKey = null;
        listeningId = null;
        class_304.method_1426();
        field_22787.field_1690.method_1640();
        markDirty();
    }

    /**
     * On the cosmetics page only the first path is used, applied with the slim or classic model
     * from LocalSkinUpdater and followed by a cosmetics page patch. On the profiles page every
     * ProfileSection gets all paths. Other pages, and an empty list on the cosmetics page, do
     * nothing.
     */
    @Override
    public void method_29638(List<Path> paths) {
        if (isActivePage("cosmetics") && !paths.isEmpty()) {
            SkinManager.applyFromFile(paths.get(0), LocalSkinUpdater.isSlim() ? "slim" : "classic");
            pendingPage = "cosmetics";
            return;
        }
        if (isActivePage("profiles")) {
            for (WebSection section : webPages) {
                if (section instanceof ProfileSection profiles) {
                    profiles.importFiles(paths, this);
                }
            }
        }
    }

    /**
     * Starts capturing a module bind and clears any class_304 capture; the id is moduleId, then
     * ":", then the setting key.
     */
    public void listenForBind(Module module, MouseBindSetting bind) {
        listeningKey = null;
        listeningBind = bind;
        listeningId = module.moduleId + ":" + bind.key;
        markDirty();
    }

    /**
     * Forces a full update on the next ready frame; refresh and markChanged are aliases for
     * callers.
     */
    public void markDirty() {
        stateDirty = true;
    }
    public void refresh() { markDirty(); }
    public void markChanged() { markDirty(); }

    public static class_437 chatScreen(@Nullable class_437 parent) {
        return create("chat", parent, () -> new ChatSearchScreen(parent));
    }
    /**
     * Shares the "chat" page id with chatScreen and differs only in its classic fallback.
     */
    public static class_437 chatTabsScreen(@Nullable class_437 parent) { return create("chat", parent, () -> new ChatTabsScreen(parent)); }

    public static class_437 openWorldScreen(@Nullable class_437 parent) {
        return create("openworld", parent, () -> new InviteScreen(parent));
    }

    public static class_437 antiCheatScreen(@Nullable class_437 parent) {
        return create("anticheat", parent, () -> new CheatScreen(parent));
    }

    /** True for the anti-cheat screen in either presentation (web menu or classic dialog). */
    public static boolean isAntiCheat(class_437 screen) {
        return screen instanceof CheatScreen
                || screen instanceof ScreenFactory factory && factory.id.equals("anticheat");
    }

    public static class_437 aiScreen(@Nullable class_437 parent) {
        return create("ai", parent, () -> new AiScreen(parent));
    }

    public static class_437 discordScreen(@Nullable class_437 parent) {
        return create("discord", parent, () -> new DiscordScreen(parent));
    }

    public static class_437 micScreen(@Nullable class_437 parent) {
        return create("mic", parent, () -> new MicrophoneScreen(parent));
    }

    public static class_437 modsScreen(@Nullable class_437 parent) {
        return create("mods", parent, () -> new ModMenuScreen(parent));
    }

    public static class_437 cosmeticsScreen(@Nullable class_437 parent) {
        return create("cosmetics", parent, () -> ModMenuScreen.openCosmetics(parent));
    }

    /**
     * Opens a web menu page with the given classic fallback.
     */
    public static class_437 wrap(String id, @Nullable class_437 parent, Supplier<class_437> fallback) {
        return create(id, parent, fallback);
    }

    public @Nullable class_437 getParent() {
        return parentScreen;
    }

    /**
     * The web variant is created only when three things hold: the web menu setting is on or no
     * settings exist yet, the "rinku" mod is loaded, and WebUi reports itself available. Otherwise
     * the fallback is built at once and returned.
     */
    private static class_437 create(String id, @Nullable class_437 parent, Supplier<class_437> fallback) {
        ClientSettings state = UselessClient.getPlayerState();
        // Web menus need the setting on (or no settings yet), Rinku installed and the overlay available.
        boolean webEnabled = state == null || state.webMenus.getValue2();
        boolean rinkuInstalled = FabricLoader.getInstance().isModLoaded("rinku");
        return webEnabled && rinkuInstalled && WebUi.isAvailable()
                ? new ScreenFactory(id, parent, fallback) : fallback.get();
    }

    /**
     * The fallback supplier is stored, not called, so this instance builds the native variant only
     * if the render method gives up on the overlay.
     */
    private ScreenFactory(String id, @Nullable class_437 parentScreen, Supplier<class_437> fallbackFactory) {
        super(class_2561.method_43470("Useless Menu"));
        this.id = id;
        this.parentScreen = parentScreen;
        this.fallbackFactory = fallbackFactory;

    }

    @Override
    protected void method_25426() {
        // An open TitleAccelerator is set to a frame rate of 30 while this menu starts.
        if (TitleAccelerator.isOpen()) {
            TitleAccelerator.setFrameRate(30);
        }
        // Read before ensureOpen, because afterwards the overlay would report open in every case.
        boolean sessionOpened = !WebUi.isOpen();
        // The values passed to ensureOpen are field_22789 and field_22790 multiplied by the
        // method_4495 scale and rounded, so 960 and 540 at scale 2 give 1920 and 1080.
        double scale = field_22787.method_22683().method_4495();
        try {
            WebUi.ensureOpen(
                    (int) Math.round(field_22789 * scale),
                    (int) Math.round(field_22790 * scale));
        } catch (RuntimeException exception) {
            // A startup failure is logged and counted rather than thrown, so the menu still opens
            // and the render method can decide to fall back.
            UselessClient.LOGGER.warn("Web menu could not start", exception);
            WebUi.recordFailure();
        }
        // Reset the readiness timer only for a fresh overlay session.
        if (sessionOpened) {
            webReady = false;
            openedAtMillis = System.currentTimeMillis();
        }
        // Each run of this method forces a full update on the next ready frame.
        stateDirty = true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Commits every PackOrganizerFeature's edits, saves settings and closes the overlay before
     * switching to parentScreen, so edits are stored before the parent takes over.
     */
    @Override
    public void method_25419() {
        // Persist any open web-editor before the overlay goes away.
        for (WebSection section : webPages) {
            if (section instanceof PackOrganizerFeature packs) {
                packs.applyChanges(this);
            }
        }
        Settings.save();
        WebUi.close();
        field_22787.method_1507(parentScreen);
    }

    /**
     * Calls onSync on every registered page, not only the active one, before closing the overlay.
     */
    @Override
    public void method_25432() {
        // Flush page editors into their stores, then hide the overlay.
        for (WebSection section : webPages) {
            section.onSync();
        }
        WebUi.close();
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        // method_57728 runs only when field_22787.field_1687 is null. The blur call runs when no
        // settings exist or the blur setting is on, and the tint fill then covers the full area.
        if (field_22787.field_1687 == null) {
            method_57728(guiGraphics, delta);
        }
        if (UselessClient.getPlayerState() == null || UselessClient.getPlayerState().blur.getValue2()) {
            guiGraphics.method_71278();
        }
        guiGraphics.method_25294(0, 0, field_22789, field_22790, 0x8C05060A);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        super.method_25394(guiGraphics, mouseX, mouseY, delta);
        // The overlay is abandoned when WebUi asks for fallback or no "ready" arrived within
        // 10,000 ms. For a session opened at time t, a frame at t plus 10,001 ms without ready
        // records a failure and switches to the native variant.
        if (WebUi.shouldFallback() || !webReady && System.currentTimeMillis() - openedAtMillis > 10_000) {
            UselessClient.LOGGER.warn("Web menu not ready, using the Java menu this time");
            WebUi.recordFailure();
            field_22787.method_1507(fallbackFactory.get());
            return;
        }
        JsonObject action;
        // Queued actions are handled in order until none remain or one of them replaces this menu;
        // a failing action is logged and the next one still runs.
        while ((action = WebUi.pollAction()) != null) {
            try {
                handleAction(action);
            } catch (RuntimeException exception) {
                UselessClient.LOGGER.warn("Web menu action failed: {}", action, exception);
            }
            if (field_22787.field_1755 != this) {
                return; // the action closed or replaced the menu
            }
        }
        // A changed skin path or skin library forces a full update; a library change also resends
        // assets.
        String skin = LocalSkinUpdater.getSkinPath();
        if (!skin.equals(lastSkin)) {
            lastSkin = skin;
            stateDirty = true;
        }
        if (SkinManager.libraryChanged) {
            SkinManager.libraryChanged = false;
            assetsSent = false;
            stateDirty = true;
        }
        // Each frame has one priority order. A full update comes first and covers any page flag or
        // pending page, since it includes all pages. Otherwise the pageless state and pending page
        // patch go out, and failing that, persistent pages are polled.
        if (webReady && stateDirty) {
            stateDirty = false;
            pageDirty = false;
            pendingPage = null;
            WebUi.sendUpdate(buildState(true, !assetsSent));
            assetsSent = true;
        } else if (webReady && (pageDirty || pendingPage != null)) {
            if (pageDirty) {
                pageDirty = false;
                // Something changed client-side: push the state without pages or assets.
                WebUi.sendUpdate(buildState(false, false));
            }
            if (pendingPage != null) {
                pushPage(pendingPage);
                pendingPage = null;
            }
        } else if (webReady) {
            // Persistent pages on the current tab push their own state every poll interval.
            tickCount++;
            // Only a persistent section whose id equals currentTab is polled. With interval 20 it
            // is sent at tickCount 20, 40 and 60; an interval of zero or less counts as 1, so it
            // is sent on every idle frame.
            for (WebSection section : webPages) {
                if (!section.isPersistent() || !section.getId().equals(currentTab)) {
                    continue;
                }
                int interval = section.getPollInterval();
                if (tickCount % Math.max(1, interval) == 0) {
                    JsonObject patch = new JsonObject();
                    JsonObject pages = new JsonObject();
                    pages.add(section.getId(), section.buildState(this));
                    patch.add("pages", pages);
                    WebUi.sendPatch(patch);
                }
            }
        }
        // The overlay is drawn only once its texture exists and the page is ready. Until then a
        // spinner is drawn at the centre, sized to a ninth of the smaller of field_22789 and
        // field_22790 but at least 24.
        if (WebUi.isTextureReady() && webReady) {
            fadeIn = Math.min(1f, fadeIn + delta * 0.25f);
            WebUi.render(guiGraphics, field_22789, field_22790);
        } else {
            LoadingScreen.drawSpinner(guiGraphics, field_22789 / 2, field_22790 / 2,
                     Math.max(24, Math.min(field_22789, field_22790) / 9), 1f);
        }
    }

    /**
     * Sends one page's state as a patch under "pages". An unknown id sends nothing, and a failing
     * buildState skips the push rather than sending partial state.
     */
    private void pushPage(String page) {
        for (WebSection section : webPages) {
            if (section.getId().equals(page)) {
                JsonObject patch = new JsonObject();
                JsonObject pages = new JsonObject();
                try {
                    pages.add(page, section.buildState(this));
                } catch (RuntimeException exception) {
                    UselessClient.LOGGER.warn("Web page {} state failed",
                            page, exception);
                    return; // skip the push
                }
                patch.add("pages", pages);
                WebUi.sendPatch(patch);
            }
        }
    }

    /**
     * Top-level state holds the current menu id, whether field_22787.field_1687 is set, the user's
     * name, uuid and skin, the capture id, and all modules with their settings; pages and assets
     * are added only when asked.
     */
    private JsonObject buildState(boolean includePages, boolean includeAssets) {
        JsonObject root = new JsonObject();
        root.addProperty("menu", currentTab == null ? id : currentTab);
        root.addProperty("inWorld", field_22787.field_1687 != null);
        JsonObject user = new JsonObject();
        user.addProperty("name", field_22787.method_1548().method_1676());
        user.addProperty("uuid", field_22787.method_1548().method_44717().toString());
        user.addProperty("skin", LocalSkinUpdater.getSkinPath());
        root.add("user", user);
        // Sends null when no capture is active, even if listeningId still holds a value.
        root.addProperty("listening", listeningBind == null && listeningKey == null
                ? null : listeningId);

        JsonArray modules = new JsonArray();
        for (Module module : ModuleManager.getSortedModules()) {
            JsonObject moduleJson = new JsonObject();
            moduleJson.addProperty("id", module.moduleId);
            moduleJson.addProperty("name", module.displayName);
            moduleJson.addProperty("desc", module.description);
            JsonArray categories = new JsonArray();
            module.categories.forEach(category -> categories.add(category.label));
            moduleJson.add("cats", categories);
            moduleJson.addProperty("on", module.isActive());
            // blocked marks a module that is enabled but not active.
            moduleJson.addProperty("blocked", module.isEnabled() && !module.isActive());
            moduleJson.addProperty("fav", module.favorite);
            moduleJson.addProperty("isNew", module.hidden);
            // The first time a file name is seen, resolving its icon may read a texture and write
            // a file.
            moduleJson.addProperty("icon", iconFor(module));
            JsonArray settings = new JsonArray();
            for (Setting<?> setting : module.getSettings()) {
                settings.add(settingToJson(setting));
            }
            moduleJson.add("settings", settings);
            modules.add(moduleJson);
        }
        root.add("mods", modules);
        if (includePages) {
            JsonObject pages = new JsonObject();
            for (WebSection section : webPages) {
                try {
                    pages.add(section.getId(), section.buildState(this));
                } catch (RuntimeException exception) {
                    // One broken page must not take its neighbours down.
                    UselessClient.LOGGER.warn("Web page {} state failed",
                            section.getId(), exception);
                }
            }
            root.add("pages", pages);
        }
        // buildDelta may return null, and that page then has no entry under assets.
        if (includeAssets) {
            // Per-page assets, sent only when requested.
            JsonObject assets = new JsonObject();
            for (WebSection section : webPages) {
                try {
                    JsonObject part = section.buildDelta(this);
                    if (part != null) {
                        assets.add(section.getId(), part);
                    }
                } catch (RuntimeException exception) {
                    UselessClient.LOGGER.warn("Web page {} assets failed",
                            section.getId(), exception);
                }
            }
            root.add("assets", assets);
        }
        return root;
    }

    /**
     * Serialises one setting as id, name and visibility plus type-specific fields. Types are
     * matched in case order, and an unmatched type is sent as "unknown".
     */
    private JsonObject settingToJson(Setting<?> setting) {
        JsonObject json = new JsonObject();
        json.addProperty("id", setting.key);
        json.addProperty("name", setting.label);
        json.addProperty("visible", setting.isVisible());
        switch (setting) {
            case BooleanSetting booleanSetting -> {
                json.addProperty("type", "bool");
                json.addProperty("value", booleanSetting.getValue2());
            }
            case SliderSetting slider -> {
                json.addProperty("type", "number");
                json.addProperty("value", slider.getValue());
                json.addProperty("min", slider.min);
                json.addProperty("max", slider.max);
                json.addProperty("step", slider.step);
                json.addProperty("display", slider.getDisplayValue());
            }
            case ColorSetting color -> {
                json.addProperty("type", "color");
                json.addProperty("value", color.getValue());
                json.addProperty("chroma", color.chroma);
            }
            case ChoiceSetting choice -> {
                json.addProperty("type", "mode");
                json.addProperty("value", choice.getValue());
                JsonArray options = new JsonArray();
                for (String option : choice.options) {
                    options.add(option);
                }
                json.add("options", options);
            }
            case MouseBindSetting bind -> {
                json.addProperty("type", "key");
                json.addProperty("value", bind.getValue());
                json.addProperty("display", bind.getDisplayName());
            }
            case ButtonSetting button -> {
                json.addProperty("type", "button");
                json.addProperty("label", button.getValue());
            }
            case TextSetting text -> {
                json.addProperty("type", "text");
                json.addProperty("value", text.getValue());
                json.addProperty("max", text.maxLength);
            }
            default -> json.addProperty("type", "unknown");
        }
        return json;
    }

    /**
     * Returns a path under icons/ named after the item id's path, or an empty string. The first
     * call for a file name tries textures/item, then textures/block, each with no suffix, _front,
     * _side and _top, and stops at the first hit: for a path foo that is foo.png through
     * foo_top.png, eight lookups. Later calls only check whether the file exists.
     */
    private String iconFor(Module module) {
        class_1799 stack = module.getItemStack();
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        String fileName = itemId.method_12832() + ".png";
        if (iconsWritten.add(fileName)) {
            Path target = WebUi.iconDirectory().resolve(fileName);
            for (String folder : new String[]{"item", "block"}) {
                for (String suffix : new String[]{"", "_front", "_side", "_top"}) {
                    Optional<class_3298> texture = field_22787.method_1478()
                            .method_14486(class_2960.method_60655(itemId.method_12836(),
                                    "textures/" + folder + "/" + itemId.method_12832() + suffix + ".png"));
                    if (texture.isPresent()) {
                        try (InputStream stream = texture.get().method_14482()) {
                            Files.write(target, stream.readAllBytes());
                        } catch (Exception ignored) {
                            // icon is optional
                        }
                        return "icons/" + fileName;
                    }
                }
            }
            return ""; // no texture: don't re-check every push
        }
        return Files.exists(WebUi.iconDirectory().resolve(fileName)) ? "icons/" + fileName : "";
    }

    /**
     * The verb is in "a". An action with a "page" field goes to each section with that id, then
     * queues a pageless state and that page's patch even if no section matched.
     */
    private void handleAction(JsonObject action) {
        String type = action.get("a").getAsString();
        // Page-owned verbs go straight to the page they name.
        if (action.has("page")) {
            String pageId = action.get("page").getAsString();
            for (WebSection section : webPages) {
                if (section.getId().equals(pageId)) {
                    section.apply(type, action, this);
                }
            }
            pageDirty = true;
            pendingPage = pageId;
            return;
        }
        // module is null when "mod" is absent or unknown, and setting is null unless both a module
        // and a matching key exist; each verb checks what it needs.
        Module module = action.has("mod") ? ModuleManager.getModuleById(action.get("mod").getAsString()) : null;
        Setting<?> setting = module == null || !action.has("setting") ? null
                : findSetting(module, action.get("setting").getAsString());
        switch (type) {
            // Marks the page ready and clears assetsSent, so the next frame sends a full update
            // that includes assets.
            case "ready" -> { webReady = true; assetsSent = false; stateDirty = true; WebUi.resetFailures(); }
            case "close" -> method_25419();
            case "toggle" -> {
                if (module != null) {
                    module.toggle();
                }
            }
            case "fav" -> {
                if (module != null) {
                    module.favorite = !module.favorite;
                }
            }
            case "reset" -> {
                if (module != null) {
                    module.resetSettings();
                }
            }
            case "set" -> {
                if (setting != null) {
                    applySetting(setting, action.get("value"));
                }
            }
            case "chroma" -> {
                if (setting instanceof ColorSetting color) {
                    color.chroma = action.get("value").getAsBoolean();
                }
            }
            case "button" -> {
                if (setting instanceof ButtonSetting button) {
                    button.action.run();
                }
            }
            // Returns early, so unlike other verbs it queues nothing unless the tab actually
            // changed.
            case "ui" -> { // editor / layer state
                editing = action.get("editing").getAsBoolean();
                layerOpen = action.get("layer").getAsBoolean();
                @Nullable String tab = action.has("tab") ? action.get("tab").getAsString() : null;
                if (!Objects.equals(currentTab, tab)) {
                    // Leaving the organizer tab commits its edits.
                    if (isActivePage("pack-organizer") && !"pack-organizer".equals(tab)) {
                        for (WebSection section : webPages) {
                            if (section instanceof PackOrganizerFeature organizer) {
                                organizer.applyChanges(this);
                            }
                        }
                    }
                    stateDirty = true;
                    // A capture belongs to the tab that started it.
                    listeningBind = null;
                    listeningKey = null;
                    listeningId = null;
                }
                currentTab = tab;
                return;
            }
            case "listen" -> {
                // starting one capture clears the other
                listeningKey = null;
                // Anything other than a MouseBindSetting clears both captures. A non-null setting
                // implies a non-null module, so moduleId can be read here.
                listeningBind = setting instanceof MouseBindSetting bind ? bind : null;
                listeningId = listeningBind == null ? null : module.moduleId + ":" + listeningBind.key;
            }
            case "screen" -> openScreen(action.get("screen").getAsString());
            default -> UselessClient.LOGGER.warn("Unknown web menu action {}", type);
        }
        // After any other verb, a pageless state is queued, plus the current tab's patch when a
        // registered section has that id.
        pageDirty = true;
        if (currentTab != null && webPages.stream().anyMatch(page -> page.getId().equals(currentTab))) {
            pendingPage = currentTab;
        }
    }

    /**
     * Returns the first setting whose key matches, or null.
     */
    private static @Nullable Setting<?> findSetting(Module module, String key) {
        for (Setting<?> setting : module.getSettings()) {
            if (setting.key.equals(key)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Applies a value sent by the web page to the matching setting.
     */
    private static void applySetting(Setting<?> setting, JsonElement value) {
        // MouseBindSetting and ButtonSetting values are ignored here, like any unlisted type; key
        // binds change only through capture.
        switch (setting) {
            case BooleanSetting booleanSetting -> booleanSetting.setValue(value.getAsBoolean());
            case SliderSetting slider -> slider.setValue(value.getAsDouble());
            case ColorSetting color -> color.setValue(value.getAsInt());
            // A value not among the options is ignored, so the setting keeps its previous choice.
            case ChoiceSetting choice -> {
                String selected = value.getAsString();
                for (String option : choice.options) {
                    if (option.equals(selected)) {
                        choice.setValue(selected);
                    }
                }
            }
            case TextSetting text -> {
                // a value past maxLength is cut to the cap
                String capped = value.getAsString();
                // With maxLength 16, a 20-character value stores its first 16 characters.
                text.setValue(capped.length() > text.maxLength
                        ? capped.substring(0, text.maxLength) : capped);
            }
            default -> { }
        }
    }

    /**
     * Each known name replaces this menu with a native class_437. The first three take this menu
     * as parent; the classic menu takes parentScreen instead.
     */
    private void openScreen(String screen) {
        switch (screen) {
            case "hud" -> field_22787.method_1507(new HudEditorScreen(this));
            case "emotes" -> field_22787.method_1507(new EmotesScreen(this));
            case "friends" -> field_22787.method_1507(new FriendsScreen(this));
            case "classic" -> field_22787.method_1507(new ModMenuScreen(parentScreen));
            default -> UselessClient.LOGGER.warn("Unknown screen {}", screen);
        }
    }

    // Input forwarding to the web overlay.

    @Override
    public void method_16014(double mouseX, double mouseY) {
        WebUi.mouseMove(mouseX, mouseY);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        if (listeningKey != null) {
            // mouse button binds captured locally
            listeningKey.method_1422(class_3675.class_307.field_1672.method_1447(click.method_74245()));
            // The captured button is checked for conflicts through KeybindReset before the capture
            // ends, and it is not forwarded to the overlay.
            KeybindReset.checkMouseConflict(listeningKey, click.method_74245());
            clearListening();
            return true;
        }
        // Outside a capture, every button press is forwarded and reported as handled.
        WebUi.mousePress(click.comp_4798(), click.comp_4799(), click.method_74245());
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        WebUi.mouseRelease(click.comp_4798(), click.comp_4799(), click.method_74245());
        return true;
    }

    /**
     * Drags are forwarded as plain mouse moves to the click position; the drag deltas are not
     * used.
     */
    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        WebUi.mouseMove(click.comp_4798(), click.comp_4799());
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        ClientSettings settings = UselessClient.getPlayerState();
        // Only vertical scroll is forwarded, multiplied by menuScrollSpeed, or by 2.0 when there
        // are no settings, so a scroll of 1 becomes 2.0.
        WebUi.mouseWheel(mouseX, mouseY, scrollY * (settings == null ? 2.0 : settings.menuScrollSpeed.getValue().doubleValue()));
        return true;
    }

    /**
     * Key presses are checked in order: a class_304 capture, then a module bind capture, then the
     * closing keys, then forwarding. Only one of these applies per press.
     */
    @Override
    public boolean method_25404(class_11908 keyInput) {
        if (listeningKey != null) {
            // vanilla keybind editing: ESC unbinds, anything else binds
            listeningKey.method_1422(keyInput.comp_4795() == 256 ? class_3675.field_16237 : class_3675.method_15985(keyInput));
            clearListening();
            return true;
        }
        if (listeningBind != null) {
            // Codes 256 and 259 store -1 and any other key stores its code; the change is saved at
            // once.
            listeningBind.setValue(keyInput.comp_4795() == 256 || keyInput.comp_4795() == 259 ? -1 : keyInput.comp_4795());
            listeningBind = null;
            Settings.save();
            stateDirty = true;
            return true;
        }
        ClientSettings settings = UselessClient.getPlayerState();
        // Code 256 closes the menu unless editing or a layer is open; the configured menu key
        // closes it unless editing.
        if (keyInput.comp_4795() == 256 && !editing && !layerOpen
                || keyInput.comp_4795() != 256 && !editing && settings != null && keyInput.comp_4795() == settings.menuKey.getValue()) {
            method_25419();
            return true;
        }
        WebUi.keyPress(keyInput.comp_4795(), keyInput.comp_4796(), keyInput.comp_4797());
        return true;
    }

    @Override
    public boolean method_16803(class_11908 keyInput) {
        WebUi.keyRelease(keyInput.comp_4795(), keyInput.comp_4796(), keyInput.comp_4797());
        return true;
    }

    @Override
    public boolean method_25400(class_11905 charInput) {
        // A character value of 0 is swallowed instead of forwarded.
        if (charInput.comp_4793() != 0) {
            WebUi.charTyped(charInput.comp_4793());
        }
        return true;
    }
}
