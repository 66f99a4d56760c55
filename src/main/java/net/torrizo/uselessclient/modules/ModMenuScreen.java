/*
 * Draws and drives a full-screen client menu: a header with branding, clock and user pill, a row
 * of tab buttons, and a content panel that shows a filterable grid or list of modules, one
 * module's detail page, a cosmetics preview, a profiles panel or a settings panel. method_25426
 * computes the layout once into the panel fields, and the draw, click and scroll methods all reuse
 * those fields, so the hit boxes in the input handlers repeat the coordinates used when drawing.
 * Mouse positions are divided by guiScale before hit tests. The tab, filter and view toggles are
 * static fields and carry over to the next instance, while search text, selection, scroll and
 * animations belong to each instance. Settings.save() runs before the HUD editor, friends or music
 * screens open, on closing, and in method_25432.
 */
package net.torrizo.uselessclient.modules;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_742;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

import org.jspecify.annotations.Nullable;

public class ModMenuScreen extends class_437 {
    private static final String fabricModsTitle = "Fabric Mods";
    /**
     * Content tabs. MODS shows the module grid or one module's detail page, PROFILES goes to
     * profilesPanel, COSMETICS adds a player preview beside settingsPanel, and the other tabs show
     * only settingsPanel.
     */
    enum Category { MODS, SETTINGS, HUD, COSMETICS, PERFORMANCE, KEYBINDS, PROFILES }

    /**
     * Filter pills in draw order. "All" and "New" are matched specially in filterMods,
     * fabricModsTitle swaps the list for fabricModsPanel, and any other name matches only modules
     * with a category whose label is exactly equal. Pills that would run past filterEnd are not
     * drawn or clickable, so on a narrow panel the last names drop off.
     */
    private static final String[] categoryNames = {"All", fabricModsTitle, "New", "HUD", "PvP", "Visual", "Utility", "Server", "Useless Experiments"};

    /**
     * 12-hour clock with an AM/PM marker. The English locale keeps the marker text fixed whatever
     * the system locale. drawHeader falls back to the time alone when this full string does not
     * fit.
     */
    private static final DateTimeFormatter timeFormat =
            DateTimeFormatter.ofPattern("yyyy/MM/dd   hh:mm a", Locale.ENGLISH);

    /**
     * Shared by card drawing and card hit tests. A grid row steps cardHeight + 8 = 96 scaled
     * pixels.
     */
    private static final int cardHeight = 88;
    private static final int spacing = 8;

    /**
     * Static, so the chosen filter, the favorites-only toggle (enabledOnly) and list view survive
     * closing and reopening the menu.
     */
    private static String selectedFilter = "All";
    private static boolean enabledOnly;
    private static boolean listView;
    /**
     * Static as well. openCosmetics and openProfiles set it before constructing, so the first
     * refreshContent already builds that tab.
     */
    private static Category currentTab = Category.MODS;
    private final @Nullable class_437 parentScreen;

    /**
     * Capped at 1, so the menu shrinks on small windows but never enlarges. scaledWidth and
     * scaledHeight are the window size in this scaled space.
     */
    private float guiScale = 1.0f;
    private int scaledWidth;
    private int scaledHeight;

    private String searchQuery = "";
    private boolean searchFocused;
    private @Nullable Module selectedMod;
    private final SettingsPanel settingsPanel = new SettingsPanel();
    private final ProfileScreen profilesPanel = new ProfileScreen();
    private final ModListWidget fabricModsPanel = new ModListWidget();
    /**
     * Scroll in scaled pixels for the module list. method_25401 clamps it to
     * 0..contentHeight-listHeight, and it is reset to 0 on tab, filter, view or search changes.
     */
    private double scrollOffset;
    /**
     * Written on every render of the module list, so scroll clamping uses the height from the last
     * drawn frame.
     */
    private int contentHeight;
    /**
     * Grows from 0 to 1 as frames render. It drives the zoom and slide-in and is also subtracted
     * from click positions.
     */
    private float openAnimation;
    /**
     * Per-module eased value that moves toward 1 while the module is active and toward 0 while it
     * isn't. It feeds the card glow and the toggle knobs.
     */
    private final Map<Module, Float> hoverAnimations = new HashMap<>();
    /**
     * Delta of the current render. The animate methods read it, so each card advances its
     * animation once per drawn frame.
     */
    private float frameDelta;

    /**
     * Set in method_25426 and read by drawHeader only while field_1724 is non-null.
     */
    private Supplier<class_8685> avatarSupplier;
    /**
     * Scaled-space layout computed by method_25426. contentY is the top of the content panel below
     * the header and tab row.
     */
    private int panelX, panelY, panelWidth, panelHeight, contentY;

    /**
     * Sets the shared tab before construction so the new screen opens on cosmetics.
     */
    public static ModMenuScreen openCosmetics(@Nullable class_437 parent) {
        currentTab = Category.COSMETICS;
        return new ModMenuScreen(parent);
    }

    public static ModMenuScreen openProfiles(@Nullable class_437 parent) {
        currentTab = Category.PROFILES;
        return new ModMenuScreen(parent);
    }

    /**
     * The parent may be null and is handed back to method_1507 when the menu closes.
     */
    public ModMenuScreen(@Nullable class_437 parent) {
        super(class_2561.method_43470("Mod Menu"));
        this.parentScreen = parent;
    }

    /**
     * Computes the layout from field_22789 and field_22790, then builds tab content and the avatar
     * source. Every other method depends on these fields, so it must run before drawing or input.
     */
    @Override
    protected void method_25426() {
        // Example: a 640x360 window gives min(0.889, 0.8) = 0.8, so scaledWidth is 800 and
        // scaledHeight 450. A 1440x900 window gives 2, which is capped to 1 on the next line.
        guiScale = Math.min(field_22789 / 720f, field_22790 / 450f);
        guiScale = Math.min(1f, guiScale);
        scaledWidth = (int) (field_22789 / guiScale);
        scaledHeight = (int) (field_22790 / guiScale);

        int panelMargin = 30;
        int panelVerticalMargin = 78;
        // Continuing 800x450: panelWidth = min(770, 700) = 700, panelHeight = min(372, 400) = 372,
        // panelX = 50.
        panelWidth = Math.min(scaledWidth - panelMargin, 700);
        panelHeight = Math.min(scaledHeight - panelVerticalMargin, 400);
        panelX = (scaledWidth - panelWidth) / 2;
        // 62 pixels of header and tab row above the panel. panelY centers panel and shell together
        // but stays at least 6, giving panelY = max(6, (450 - 434) / 2) = 8 and contentY = 70 in
        // the example.
        int shellHeight = 28 + 34;
        panelY = Math.max(6, (scaledHeight - (panelHeight + shellHeight)) / 2);
        contentY = panelY + shellHeight;

        // The cache is invalidated before refreshContent reads module lists, so newly changed
        // modules appear in the menu.
        ModManager.invalidateCache();
        refreshContent();
        var user = field_22787.method_1548();
        var profile = new GameProfile(user.method_44717(), user.method_1676());
        // With field_1724 present, the avatar comes from it through method_52814. Otherwise it
        // comes from method_73544 on a GameProfile built from the session's method_44717 and
        // method_1676 values.
        avatarSupplier = field_22787.field_1724 != null
                ? ((class_742) field_22787.field_1724)::method_52814
                : field_22787.method_1582().method_73544(profile, false);
    }

    /**
     * Points settingsPanel (or profilesPanel) at the entries and bounds of the current tab. It
     * runs after layout, on tab switches and when a module is selected or deselected.
     */
    private void refreshContent() {
        int inset = 14;
        int panelTop = 16;
        // Default bounds: a 14-pixel inset, with the top 46 pixels below contentY and a height of
        // panelHeight - 56.
        settingsPanel.setBounds(panelX + inset, contentY + panelTop + 30, panelWidth - inset * 2, panelHeight - panelTop - 40);
        switch (currentTab) {
            case SETTINGS -> settingsPanel.setEntries(ModuleManager.getModule(ClientSettings.class).getSettings());
            case COSMETICS -> {
                settingsPanel.setEntries(ModuleManager.getModule(CosmeticsModule.class).getSettings());
                int previewWidth = 150;
                // Narrowed by 150 so the settings start to the right of the 140-wide preview that
                // drawCosmetics draws at panelX + 14.
                settingsPanel.setBounds(panelX + inset + previewWidth, contentY + panelTop + 30, panelWidth - inset * 2 - previewWidth, panelHeight - panelTop - 40);
            }
            case PERFORMANCE -> settingsPanel.setEntries(ModuleManager.getModule(PerformanceModule.class).getSettings());
            case KEYBINDS -> {
                // Builds one group per module that has at least one MouseBindSetting, in
                // getSortedModules order. Modules without bindings get no group, and the two lists
                // stay index-aligned.
                List<String> groupNames = new ArrayList<>();
                List<List<Setting<?>>> groupSettings = new ArrayList<>();
                for (Module mod : ModuleManager.getSortedModules()) {
                    var bindings = new ArrayList<Setting<?>>();
                    for (Setting<?> setting : mod.getSettings()) {
                        if (setting instanceof MouseBindSetting) bindings.add(setting);
                    }
                    if (!bindings.isEmpty()) {
                        groupNames.add(mod.displayName);
                        groupSettings.add(bindings);
                    }
                }
                settingsPanel.setGroupedEntries(groupNames, groupSettings);
            }
            // Only profilesPanel gets bounds here. settingsPanel keeps whatever entries it held
            // before.
            case PROFILES -> profilesPanel.setBounds(panelX + inset, contentY + panelTop + 30, panelWidth - inset * 2, panelHeight - panelTop - 40);
            default -> {
                // Covers MODS and HUD. Entries are set only when a module is open, and the panel
                // starts at contentY + 62, below the detail header and its divider at contentY +
                // 50.
                if (selectedMod != null) {
                    settingsPanel.setEntries(selectedMod.getSettings());
                    settingsPanel.setBounds(panelX + inset, contentY + 62, panelWidth - inset * 2, panelHeight - 72);
                }
            }
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Saves before switching back to the parent screen.
        Settings.save();
        field_22787.method_1507(parentScreen);
    }

    /**
     * Background pass. When field_1687 is null it first calls method_57728, then adds blur when
     * the ClientSettings blur option is on, a dark tint over the whole window, and two drifting
     * glows.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22787.field_1687 == null) method_57728(context, delta);
        if (ModuleManager.getModule(ClientSettings.class).blur.isEnabled()) context.method_71278();
        context.method_25294(0, 0, field_22789, field_22790, 0x8C05060A);
        double time = class_156.method_658() / 1000.0;
        // minDim holds the larger of the two sides, so each glow's radius is half of that larger
        // side.
        int minDim = Math.max(field_22789, field_22790);
        int radius = minDim / 2;
        // The glow centers sway a few percent around the upper-left and lower-right corners. The
        // different sin/cos rates keep the two glows out of step.
        int x1 = (int) (field_22789 * (0.18 + 0.04 * Math.sin(time * 0.3)));
        int y1 = (int) (field_22790 * (0.12 + 0.05 * Math.cos(time * 0.25)));
        int x2 = (int) (field_22789 * (0.85 + 0.04 * Math.cos(time * 0.27)));
        int y2 = (int) (field_22790 * (0.90 + 0.04 * Math.sin(time * 0.21)));
        // Each glow is drawn twice per frame, which stacks its intensity.
        for (int pass = 0; pass < 2; pass++) {
            LoadingScreen.drawGlow(context, x1, y1, radius, 0xFF3B82F6, 1f);
            LoadingScreen.drawGlow(context, x2, y2, radius, 0xFF22D3EE, 0.70f);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // At delta 1 the value rises 0.18 per frame and reaches 1 after six frames. Easing with
        // 1-(1-a)^2 turns a = 0.5 into 0.75, which gives a scale of 0.9925 and a downward slide of
        // 3 pixels.
        openAnimation = Math.min(1f, openAnimation + delta * 0.18f);
        frameDelta = delta;
        float eased = 1f - (1f - openAnimation) * (1f - openAnimation);
        context.method_51448().pushMatrix();
        context.method_51448().scale(guiScale, guiScale);
        float scale = 0.97f + 0.03f * eased;
        // The offset keeps the 0.97-to-1 zoom centered on the screen and adds a slide from 12
        // pixels below.
        context.method_51448().translate(scaledWidth / 2f * (1f - scale), scaledHeight / 2f * (1f - scale) + (1f - eased) * 12f);
        context.method_51448().scale(scale, scale);
        // Mouse positions are brought into scaled space for hover tests. The zoom and slide are
        // not removed here.
        int mx = (int) (mouseX / guiScale);
        int my = (int) (mouseY / guiScale);

        drawHeader(context, mx, my);
        drawSidebar(context, mx, my);

        // The content panel is drawn before the tab content so that the content sits on top.
        DrawUtil.drawRoundedPanel(context, panelX, contentY, panelWidth, panelHeight, 12, 0xD80B0E15, 0x17FFFFFF);
        switch (currentTab) {
            case MODS -> {
                if (selectedMod == null) {
                    drawModsTab(context, mx, my);
                } else {
                    drawModDetail(context, mx, my);
                }
            }
            case COSMETICS -> drawCosmetics(context, mx, my);
            case PROFILES -> profilesPanel.render(context, mx, my);
            default -> {
                DrawUtil.drawString(context, getPanelTitle(), panelX + 16, contentY + 22, 0xFFF5F7FB);
                settingsPanel.render(context, mx, my);
            }
        }
        context.method_51448().popMatrix();
    }

    /**
     * Only the tabs drawn by the default branch of render get a title. Any other tab gets an empty
     * string.
     */
    private String getPanelTitle() {
        return switch (currentTab) {
            case SETTINGS -> "CLIENT SETTINGS";
            case PERFORMANCE -> "PERFORMANCE";
            case KEYBINDS -> "KEYBINDS";
            default -> "";
        };
    }

    /**
     * Header row. From the right edge, the HUD, settings and friends buttons sit at panelWidth -
     * 26, -54 and -82. method_25402 tests those same boxes, so moving a button here requires
     * moving its hit box there.
     */
    private void drawHeader(class_332 context, int mouseX, int mouseY) {
        int headerY = panelY + 1;
        int logoHeight = 24;

        LoadingScreen.drawGlow(context, panelX + 12, panelY + 13, 26, 0xFF3B82F6, 0.80f);
        DrawUtil.fillGradientRect(context, panelX, headerY, logoHeight, logoHeight, 7, 0xFF3B82F6, 0xFF22D3EE);
        IconRenderer.drawIcon(context, IconRenderer.LOGO_ICON, panelX + 5, headerY + 5, 14, 0xFFF5F7FB);
        context.method_51448().pushMatrix();
        // The two-color wordmark is drawn at 1.5x scale. "Client" starts at the width of "Useless
        // " so the two words read as one.
        context.method_51448().translate(panelX + 32, panelY + 8);
        context.method_51448().scale(1.5f, 1.5f);
        context.method_51433(field_22793, "Useless", 0, 0, 0xFFF5F7FB, false);
        context.method_51433(field_22793, "Client", field_22793.method_1727("Useless "), 0, 0xFF22D3EE, false);
        context.method_51448().popMatrix();

        int avatarSize = 16;
        int pillSideMenuSize = 24;
        int sidebarButtonSpacing = 4;
        int rightX = panelX + panelWidth - pillSideMenuSize - 2;
        drawTabButton(context, rightX, headerY, pillSideMenuSize, IconRenderer.HUD_ICON, mouseX, mouseY, false);
        rightX -= pillSideMenuSize + sidebarButtonSpacing;
        drawTabButton(context, rightX, headerY, pillSideMenuSize, IconRenderer.SETTINGS_ICON, mouseX, mouseY, false);
        rightX -= pillSideMenuSize + sidebarButtonSpacing;
        drawTabButton(context, rightX, headerY, pillSideMenuSize, IconRenderer.FRIENDS_ICON, mouseX, mouseY, false);
        // The badge shows at most 9. Higher counts still show "9".
        int pending = NetworkSync.getPendingCount();
        if (pending > 0) {
            int badgeSize = pillSideMenuSize / 4;
            DrawUtil.fillCircle(context, rightX + 22, headerY + 1, badgeSize, 0xFFE5484D);
            DrawUtil.drawCenteredString(context, String.valueOf(Math.min(pending, 9)), rightX + 22, panelY - 2, 0xFFF5F7FB);
        }
        String username = field_22787.method_1548().method_1676().toUpperCase(Locale.ROOT);
        int userPillPaddingLeft = 8;
        int userPillPaddingRight = 16;
        // The pill is as wide as the uppercased name plus room for the 16-pixel avatar and
        // padding, and it ends 4 pixels left of the friends button.
        int userPillWidth = field_22793.method_1727(username) + (avatarSize + userPillPaddingLeft) + userPillPaddingRight;
        int userPillBuffer = 4;
        int userPillX = rightX - (userPillWidth + userPillBuffer);
        DrawUtil.drawRoundedPanel(context, userPillX, headerY, userPillWidth, pillSideMenuSize, pillSideMenuSize/2, 0xD80B0E15, 0x17FFFFFF);
        // The avatar uses avatarSupplier only while field_1724 exists, matching how the supplier
        // was chosen in method_25426. Otherwise PlayerFaces draws the face by the session's
        // method_44717 value.
        if (field_22787.field_1724 != null) {
            class_7532.method_52722(context, avatarSupplier.get(), userPillX + 5, panelY + 5, avatarSize);
        } else {
            PlayerFaces.drawPlayerFace(context, field_22787.method_1548().method_44717(), userPillX + 5, panelY + 5, avatarSize);
        }
        DrawUtil.drawString(context, username, userPillX + 28, panelY + 9, 0xFFF5F7FB);
        String time = LocalDateTime.now().format(timeFormat);
        // The clock starts 12 pixels after the 1.5x-scaled wordmark.
        int timeX = panelX + 32 + (int) (field_22793.method_1727("Useless Client") * 1.5f) + 12;
        // If the full date and time would reach within 6 pixels of the user pill, it is replaced
        // by the time alone.
        if (timeX + field_22793.method_1727(time) + 30 > userPillX - 6) {
            time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
        }
        int timePillWidth = field_22793.method_1727(time) + 30;
        // Even the short form is skipped entirely when it still does not fit.
        if (timeX + timePillWidth <= userPillX - 6) {
            DrawUtil.drawRoundedPanel(context, timeX, panelY + 2, timePillWidth, 22, 11, 0xD80B0E15, 0x17FFFFFF);
            DrawUtil.fillCircle(context, timeX + 11, panelY + 13, 3, 0xFFF5F7FB);
            DrawUtil.fillCircle(context, timeX + 13, panelY + 12, 3, 0xD80B0E15);
            DrawUtil.drawString(context, time, timeX + 20, panelY + 9, 0xFFF5F7FB);
        }
    }

    /**
     * Square icon button. When active it gets the blue gradient, otherwise a dark panel that
     * lightens on hover. The 11-pixel icon is centered, for example at (24 - 11) / 2 = 6.5 inside
     * a 24-pixel button.
     */
    private void drawTabButton(class_332 context, int x, int y, int size, String[] icon, int mouseX, int mouseY, boolean active) {
        boolean hovered = DrawUtil.isInside(mouseX, mouseY, x, y, size, size);
        if (active) {
            DrawUtil.fillGradientRect(context, x, y, size, size, 7, 0xFF3B82F6, 0xFF22D3EE);
        } else {
            DrawUtil.drawRoundedPanel(context, x, y, size, size, 7, hovered ? 0xF01B2130 : 0xD80B0E15, hovered ? 0x2EFFFFFF : 0x17FFFFFF);
        }
        int iconSize = 11;
        IconRenderer.drawIcon(context, icon, x + (size - iconSize) / 2f, y + (size - iconSize) / 2f, iconSize, 0xFFF5F7FB);
    }

    // The null entry is the music button, which opens its own screen
    private static final Category[] sidebarTabs = {Category.SETTINGS, Category.HUD, Category.COSMETICS, null, Category.PERFORMANCE, Category.KEYBINDS, Category.PROFILES};
    /**
     * Index-matched with sidebarTabs. Both hold seven entries, and drawSidebar reads them by the
     * same index.
     */
    private static final String[][] sidebarIcons = {IconRenderer.SETTINGS_ICON, IconRenderer.HUD_ICON, IconRenderer.COSMETICS_ICON, IconRenderer.MUSIC_ICON, IconRenderer.PERFORMANCE_ICON, IconRenderer.KEYBINDS_ICON, IconRenderer.PROFILES_ICON};

    /**
     * Tab row at panelY + 32: a 92-wide Mods pill, then 24-pixel buttons from panelX + 98 in steps
     * of 28, then a round close button at the right edge. method_25402 repeats all of these
     * positions.
     */
    private void drawSidebar(class_332 context, int mouseX, int mouseY) {
        int tabY = panelY + 32;
        int tabWidth = 92;
        boolean modsActive = currentTab == Category.MODS;
        boolean modsHovered = DrawUtil.isInside(mouseX, mouseY, panelX, tabY, tabWidth, 24);
        if (modsActive) {
            DrawUtil.fillGradientRect(context, panelX, tabY, tabWidth, 24, 12, 0xFF3B82F6, 0xFF22D3EE);
        } else {
            DrawUtil.drawRoundedPanel(context, panelX, tabY, tabWidth, 24, 12, modsHovered ? 0xF01B2130 : 0xD80B0E15, 0x17FFFFFF);
        }
        int gridIconPad = 12;
        int gridIconSize = 10;
        IconRenderer.drawIcon(context, IconRenderer.GRID_ICON, panelX + gridIconPad, tabY + gridIconPad - gridIconSize / 2f, gridIconSize, 0xFFF5F7FB);
        DrawUtil.drawString(context, "Mods", panelX + 30, tabY + 8, 0xFFF5F7FB);

        int sideX = panelX + tabWidth + 6;
        int pillButtonSpacing = 4;
        int sideMenuSize = 24;
        for (int i = 0; i < sidebarTabs.length; i++) {
            drawTabButton(context, sideX, tabY, sideMenuSize, sidebarIcons[i], mouseX, mouseY, currentTab == sidebarTabs[i]);
            sideX += sideMenuSize + pillButtonSpacing;
        }

        int closeX = panelX + panelWidth - 24;
        boolean closeHover = DrawUtil.isInside(mouseX, mouseY, closeX, tabY, sideMenuSize, sideMenuSize);
        DrawUtil.fillCircle(context, closeX + sideMenuSize/2, tabY + sideMenuSize/2, sideMenuSize/2, closeHover ? 0xFFE5484D : 0xD80B0E15);
        IconRenderer.drawIcon(context, IconRenderer.CLOSE_ICON, closeX + 7, tabY + 7, 10, closeHover ? 0xFFF5F7FB : 0xFF9AA3B5);
    }

    /**
     * Builds the visible module list from getSortedModules. A module is kept only if it has a
     * category, passes the favorites-only toggle, contains the trimmed lowercase query in its name
     * or description, and matches the filter. Favorites are then moved to the front.
     */
    private List<Module> filterMods() {
        String query = searchQuery.toLowerCase(Locale.ROOT).trim();
        List<Module> result = new ArrayList<>();
        for (Module mod : ModuleManager.getSortedModules()) {
            // Modules with no categories are left out under every filter.
            if (mod.categories.isEmpty()) continue;
            if (enabledOnly && !mod.favorite) continue;
            boolean matchesSearch = query.isEmpty()
                    || mod.displayName.toLowerCase(Locale.ROOT).contains(query)
                    || mod.description.toLowerCase(Locale.ROOT).contains(query);
            if (!matchesSearch) continue;
            boolean matchesCategory = "All".equals(selectedFilter)
                    || ("New".equals(selectedFilter) ? mod.hidden : mod.categories.stream().anyMatch(category -> category.label.equals(selectedFilter)));
            if (matchesCategory) result.add(mod);
        }
        // List.sort is stable, so favorites and non-favorites each keep their getSortedModules
        // order.
        result.sort((a, b) -> Boolean.compare(b.favorite, a.favorite));
        return result;
    }

    /**
     * Draws the filter pills, search box, favorites and view toggles, then either fabricModsPanel
     * or the module grid or list with a scrollbar. handleModsClick repeats these constants, so the
     * two methods must be changed together.
     */
    private void drawModsTab(class_332 context, int mouseX, int mouseY) {
        int buttonSpacing = 6;
        int rightPadding = 56;
        int searchWidth = 150;
        int toggleButtonVerticalPadding = 8;
        int categoryButtonHeight = 20;
        int listContentGute = 14;
        int inset = listContentGute;
        int filterEnd = panelX + panelWidth - rightPadding - searchWidth - buttonSpacing;
        int x = panelX + inset;
        int toggleButtonSize = 22;
        int y = contentY + toggleButtonVerticalPadding;
        for (String category : categoryNames) {
            int pillTextPadding = 20;
            int width = Math.max(44, field_22793.method_1727(category) + pillTextPadding);
            // Pills stop before the search box. Any name that would cross filterEnd is skipped
            // along with every name after it.
            if (x + width > filterEnd) break;
            boolean selected = category.equals(selectedFilter);
            boolean hovered = DrawUtil.isInside(mouseX, mouseY, x, y, width, categoryButtonHeight);
            if (selected) {
                DrawUtil.fillGradientRect(context, x, y, width, categoryButtonHeight, 10, 0xFF3B82F6, 0xFF22D3EE);
            } else {
                DrawUtil.drawRoundedPanel(context, x, y, width, categoryButtonHeight, 10, hovered ? 0xF01B2130 : 0xE0131722, hovered ? 0x2EFFFFFF : 0x17FFFFFF);
            }
            DrawUtil.drawCenteredString(context, category, x + width / 2, y + 6, selected ? 0xFFF5F7FB : 0xFF9AA3B5);
            x += width + buttonSpacing;
        }

        int searchHeight = 20;
        int searchX = panelX + panelWidth - rightPadding - searchWidth;
        DrawUtil.drawRoundedPanel(context, searchX, y, searchWidth, searchHeight, 10, searchFocused ? 0xF01B2130 : 0xE0131722, searchFocused ? DrawUtil.withAlpha(0xFF3B82F6, 0.8f) : 0x17FFFFFF);
        int searchIconSize = 10;
        IconRenderer.drawIcon(context, IconRenderer.SEARCH_ICON, searchX + 7, y + 5, searchIconSize, 0xFF5E6779);
        int searchTextX = 22;
        // Shows the grey "Search" placeholder when the box is empty and unfocused. While focused,
        // an underscore cursor blinks every 500 ms.
        String text = searchQuery.isEmpty() && !searchFocused ? "Search"
                : searchQuery + (searchFocused && System.currentTimeMillis() / 500 % 2 == 0 ? "_" : "");
        // The text is cut to 120 pixels so long queries stay inside the 150-wide box.
        DrawUtil.drawString(context, field_22793.method_27523(text, 120), searchX + searchTextX, y + 6,
                searchQuery.isEmpty() && !searchFocused ? 0xFF5E6779 : 0xFFF5F7FB);

        int toggleButtonGutter = 14;
        int toggleButtonContainerWidth = toggleButtonSize * 2;
        // The two 22-pixel toggles sit 14 pixels from the panel's right edge. handleModsClick
        // computes the same starX.
        int toggleButtonStartX = panelX + panelWidth - toggleButtonGutter - toggleButtonContainerWidth;
        drawTabButton(context, toggleButtonStartX, y - 2, toggleButtonSize, IconRenderer.FAVORITE_ICON, mouseX, mouseY, enabledOnly);
        drawTabButton(context, toggleButtonStartX + toggleButtonSize + 2, y - 2, toggleButtonSize, listView ? IconRenderer.LIST_ICON : IconRenderer.GRID_ICON, mouseX, mouseY, false);

        int listX = panelX + inset;
        int listStart = y + 30;
        int listWidth = panelWidth - inset * 2;
        // For example, panelHeight 372 gives listStart - contentY = 38 and a listHeight of 372 -
        // 38 - 8 = 326.
        int listHeight = panelHeight - (listStart - contentY) - 8;

        // The Fabric mods filter hands the whole list area to fabricModsPanel and returns before
        // the scissor and scrollbar.
        if (fabricModsTitle.equals(selectedFilter)) {
            fabricModsPanel.render(context, listX, listStart, panelWidth - inset * 2, listHeight, mouseX, mouseY, searchQuery, frameDelta);
            return;
        }

        List<Module> mods = filterMods();
        // Clips card drawing to the list area. The matching method_44380 below must run on this
        // path too, or the clip would leak into later drawing.
        context.method_44379(listX, listStart, listX + listWidth, listStart + listHeight);

        if (listView) {
            int rowHeight = 34;
            // List view draws every row without culling and relies on the clip to hide rows that
            // are off-screen.
            int rowIndex = listStart - (int) scrollOffset;
            for (Module mod : mods) {
                drawModRow(context, mod, listX, rowIndex, listWidth, mouseX, mouseY, listStart, listHeight);
                rowIndex += rowHeight;
            }
            contentHeight = mods.size() * rowHeight;
        } else {
            // Example: a listWidth of 672 gives (672 + 8) / 158 = 4 columns of (672 - 24) / 4 =
            // 162 pixels. There are at least 2 columns on narrow panels.
            int columns = Math.max(2, (listWidth + spacing) / 158);
            int cardWidth = (listWidth - (columns - 1) * spacing) / columns;
            int rowStep = cardHeight + 8;
            for (int i = 0; i < mods.size(); i++) {
                int cardX = listX + (i % columns) * (cardWidth + spacing);
                // The 6-pixel top pad leaves room for the NEW! badge, which is drawn 5 pixels
                // above a card.
                int cardY = listStart + (i / columns) * rowStep - (int) scrollOffset + 6;
                // Skips cards entirely above or below the visible list to save drawing.
                if (cardY + cardHeight < listStart || cardY > listStart + listHeight) continue;
                drawModCard(context, mods.get(i), cardX, cardY, cardWidth, mouseX, mouseY, listStart, listHeight);
            }
            // Rounds the row count up: 10 modules in 4 columns give 3 rows × 96 + 6 = 294 pixels.
            contentHeight = ((mods.size() + columns - 1) / columns) * rowStep + 6;
        }

        if (mods.isEmpty()) {
            DrawUtil.drawCenteredString(context, "No mods found.", listX + listWidth / 2, listStart + 40, 0xFF5E6779);
        }
        context.method_44380();

        // Example: 20 modules give 5 × 96 + 6 = 486 against a listHeight of 326. The thumb is
        // max(24, 326 × 326 / 486) = 218 tall and moves over the remaining 108 pixels as
        // scrollOffset goes from 0 to 160.
        if (contentHeight > listHeight) {
            int scrollbarWidth = 3;
            int scrollbarX = panelX + panelWidth - scrollbarWidth - 5;
            int scrollbarHeight = Math.max(24, listHeight * listHeight / contentHeight);
            int scrollbarY = listStart + (int) ((listHeight - scrollbarHeight) * (scrollOffset / (contentHeight - listHeight)));
            DrawUtil.fillRoundedRect(context, scrollbarX, scrollbarY, scrollbarWidth, scrollbarHeight, 1, 0xFF263047);
        }
    }

    /**
     * Eases toward the module's active state by 35% of the gap per unit of frameDelta, capped at
     * 100%. At delta 1, going from 0 gives 0.35, then 0.5775. A first sighting starts at the
     * target with no animation, and values within 0.01 snap to it.
     */
    private float animateHover(Module mod) {
        float target = mod.isActive() ? 1f : 0f;
        Float current = hoverAnimations.get(mod);
        float value = current == null ? target : current + (target - current) * Math.min(1f, frameDelta * 0.35f);
        if (Math.abs(value - target) < 0.01f) value = target;
        hoverAnimations.put(mod, value);
        return value;
    }

    private final Map<Module, Float> toggleAnimations = new HashMap<>();

    /**
     * Eases toward 1 while hovered and 0 otherwise, at 45% per unit of frameDelta. Unseen modules
     * start at 0. The snapped value is stored while this frame's value is returned.
     */
    private float animateToggle(Module mod, boolean hovered) {
        float target = hovered ? 1f : 0f;
        float value = toggleAnimations.getOrDefault(mod, 0f);
        value = value + (target - value) * Math.min(1f, frameDelta * 0.45f);
        toggleAnimations.put(mod, Math.abs(value - target) < 0.01f ? target : value);
        return value;
    }

    /**
     * Counts a hit only when the mouse is also inside the visible list band, so cards scrolled
     * under the header or past the bottom don't react to the mouse.
     */
    private boolean isInside(int mouseX, int mouseY, int x, int y, int w, int h, int clipY, int clipH) {
        return mouseY >= clipY && mouseY < clipY + clipH && DrawUtil.isInside(mouseX, mouseY, x, y, w, h);
    }

    /**
     * One grid card. Hover lifts it up to 2 pixels and lightens it, while the active-state value
     * draws a gradient glow frame and sets the toggle knob.
     */
    private void drawModCard(class_332 context, Module mod, int x, int y, int width, int mouseX, int mouseY, int clipY, int clipHeight) {
        boolean hovered = isInside(mouseX, mouseY, x, y, width, cardHeight, clipY, clipHeight);
        float hover = animateHover(mod);
        float toggleAnim = animateToggle(mod, hovered);
        int drawY = y - Math.round(toggleAnim * 2f);

        // The glow is skipped once the active-state value has faded below 0.01.
        if (hover > 0.01f) {
            int glowPad = 1;
            int glowWidth = 2;
            DrawUtil.fillGradientRect(context, x - glowPad, drawY - glowPad, width + glowWidth, cardHeight + glowWidth, 11, DrawUtil.withAlpha(0xFF3B82F6, hover * 0.90f), DrawUtil.withAlpha(0xFF22D3EE, hover * 0.90f));
        }

        int radius = 10;
        DrawUtil.drawRoundedPanel(context, x, drawY, width, cardHeight, radius, DrawUtil.lerpColor(0xE0131722, 0xF01B2130, toggleAnim), DrawUtil.lerpColor(0x17FFFFFF, 0x2EFFFFFF, toggleAnim));

        if (mod.hidden) {
            DrawUtil.fillRoundedRect(context, x + 4, drawY - 5, 28, 10, 5, 0xFF0EA5C6);
            context.method_51448().pushMatrix();
            context.method_51448().translate(x + 8, drawY - 3);
            context.method_51448().scale(0.75f, 0.75f);
            context.method_51433(field_22793, "NEW!", 0, 0, 0xFFF5F7FB, false);
            context.method_51448().popMatrix();
        }

        int paddingTop = 9;
        int paddingRight = 30;
        DrawUtil.drawString(context, field_22793.method_27523(mod.displayName, width - paddingRight), x + paddingTop, drawY + 9, mod.isActive() ? 0xFFF5F7FB : 0xFF9AA3B5);

        int buttonSize = 16;
        // The favorite circle lightens when the mouse is over the 16x16 box at x + width - 20, the
        // same box handleModsClick uses to flip favorite.
        DrawUtil.fillCircle(context, x + width - 12, drawY + 13, 7, isInside(mouseX, mouseY, x + width - 20, drawY + 5, buttonSize, buttonSize, clipY, clipHeight) ? 0xFF2A3347 : 0xFF20283A);
        int starSize = 9;
        IconRenderer.drawIcon(context, IconRenderer.FAVORITE_ICON, x + width - 16.5f, drawY + 8.5f, starSize, mod.favorite ? 0xFF3B82F6 : 0xFFB4BED0);

        DrawUtil.drawItemScaled(context, mod.getItemStack(), x + width / 2, drawY + 42, 2.0f);

        int buttonBottomPadding = 22;
        int settingSize = 18;
        int settingInnerPadding = 4;
        int toggleWidth = 34;
        int buttonY = drawY + cardHeight - buttonBottomPadding;
        DrawUtil.fillRoundedRect(context, x + 8, buttonY, settingSize, buttonSize, 6, isInside(mouseX, mouseY, x + 8, buttonY, settingSize, buttonSize, clipY, clipHeight) ? 0xFF2A3347 : 0xFF1B2130);
        IconRenderer.drawIcon(context, IconRenderer.SETTINGS_ICON, x + 12, buttonY + 3, 10, 0xFFF5F7FB);
        // A module that is enabled but not active shows an amber "Blocked" instead of "On" or
        // "Off".
        boolean conflicting = mod.isEnabled() && !mod.isActive();
        DrawUtil.drawString(context, conflicting ? "Blocked" : mod.isActive() ? "On" : "Off", x + 32, buttonY + settingInnerPadding, conflicting ? 0xFFFFB020 : mod.isActive() ? 0xFF7DD3FC : 0xFF5E6779);
        DrawUtil.drawToggle(context, x + width - toggleWidth, buttonY + settingInnerPadding - 2, 26, 12, hover);
    }

    /**
     * List row, 30 pixels tall inside a 34-pixel step. The 4-pixel gap between rows is ignored by
     * handleModsClick. The description is cut to width - 200 to stay clear of the controls.
     */
    private void drawModRow(class_332 context, Module mod, int x, int y, int width, int mouseX, int mouseY, int clipY, int clipHeight) {
        boolean hovered = isInside(mouseX, mouseY, x, y, width, 30, clipY, clipHeight);
        DrawUtil.drawRoundedPanel(context, x, y, width, 30, 8, hovered ? 0xF01B2130 : 0xE0131722, hovered ? 0x2EFFFFFF : 0x17FFFFFF);

        context.method_51445(mod.getItemStack(), x + 8, y + 7);
        DrawUtil.drawString(context, mod.displayName, x + 32, y + 6, mod.isActive() ? 0xFFF5F7FB : 0xFF9AA3B5);
        DrawUtil.drawString(context, field_22793.method_27523(mod.description, width - 200), x + 32, y + 17, 0xFF5E6779);

        int controlY = 9;
        int starSize = 10;
        int favoriteX = 100;
        int settingsButtonSize = 80;
        int settingsButtonPadding = 42;
        // Controls sit 100, 80 and 42 pixels from the right edge. Clicks use the favorite zone
        // from 104 to 88 and the settings zone from 84 to 66, and the rest of the row toggles the
        // module.
        IconRenderer.drawIcon(context, IconRenderer.FAVORITE_ICON, x + width - favoriteX, y + controlY + 1, 9, mod.favorite ? 0xFF3B82F6 : 0xFF566078);
        IconRenderer.drawIcon(context, IconRenderer.SETTINGS_ICON, x + width - settingsButtonSize, y + controlY + 1, starSize, 0xFFF5F7FB);
        DrawUtil.drawToggle(context, x + width - settingsButtonPadding, y + controlY, 26, 12, animateHover(mod));
    }

    /**
     * Detail page for selectedMod. It is reached only while selectedMod is non-null, and the
     * settings list below was positioned by refreshContent's default branch.
     */
    private void drawModDetail(class_332 context, int mouseX, int mouseY) {
        Module mod = selectedMod;
        int controlButtonHeight = 22;
        int drawDetailButttonX = 14;
        int drawDetailButttonY = contentY + 10;

        drawTabButton(context, panelX + drawDetailButttonX, drawDetailButttonY, controlButtonHeight, IconRenderer.BACK_ICON, mouseX, mouseY, false);
        int dragIconLoc = 44;
        int iconY = contentY + 13;
        context.method_51445(mod.getItemStack(), panelX + dragIconLoc, iconY);
        int titleX = dragIconLoc + 22;
        int titleY = contentY + 12;
        context.method_51448().pushMatrix();
        context.method_51448().translate(panelX + titleX, titleY);
        context.method_51448().scale(1.3f, 1.3f);
        context.method_51433(field_22793, mod.displayName.toUpperCase(Locale.ROOT), 0, 0, 0xFFF5F7FB, false);
        context.method_51448().popMatrix();

        int descriptionY = 26;
        int descriptionRightEdgePadding = 260;
        DrawUtil.drawString(context, field_22793.method_27523(mod.description, panelWidth - descriptionRightEdgePadding), panelX + titleX, contentY + descriptionY, 0xFF9AA3B5);
        int statusX = 14;
        int statusY = contentY + 17;
        boolean conflicting = mod.isEnabled() && !mod.isActive();
        // Enabled-but-inactive modules show an amber "Server-Safe". The wider label is shifted 12
        // pixels further left so it ends near the toggle.
        DrawUtil.drawString(context, conflicting ? "Server-Safe" : mod.isActive() ? "Enabled" : "Disabled", panelX + panelWidth - statusX - (conflicting ? 82 : 70), statusY, conflicting ? 0xFFFFB020 : mod.isActive() ? 0xFF7DD3FC : 0xFF9AA3B5);
        int toggleX = statusX + 12;
        int toggleY = contentY + 15;
        DrawUtil.drawToggle(context, panelX + panelWidth - statusX - toggleX, toggleY, 26, 12, animateHover(mod));

        // The Reset pill spans from panelWidth - 144 to panelWidth - 90, the same box method_25402
        // checks before calling resetSettings.
        boolean resetHovered = DrawUtil.isInside(mouseX, mouseY, panelX + panelWidth - statusX - 130, contentY + 12, 54, 18);
        DrawUtil.fillRoundedRect(context, panelX + panelWidth - statusX - 130, contentY + 12, 54, 18, 9, resetHovered ? 0xF01B2130 : 0xE0131722);
        DrawUtil.drawCenteredString(context, "Reset", panelX + panelWidth - statusX - 103, contentY + 17, 0xFFF5F7FB);

        DrawUtil.fillRect(context, panelX + statusX, contentY + 50, panelWidth - 28, 1, 0x1FFFFFFF);

        // The empty-settings message is drawn where the list would begin, and settingsPanel still
        // renders below it.
        if (mod.getSettings().isEmpty()) {
            DrawUtil.drawCenteredString(context, "This mod has no settings.", panelX + panelWidth / 2, contentY + 90, 0xFF5E6779);
        }
        settingsPanel.render(context, mouseX, mouseY);
    }

    /**
     * Cosmetics tab: a 140-wide preview column on the left, with settings to its right as laid out
     * by refreshContent.
     */
    private void drawCosmetics(class_332 context, int mouseX, int mouseY) {
        DrawUtil.drawString(context, "COSMETICS", panelX + 16, contentY + 22, 0xFFF5F7FB);
        int previewY = contentY + 46;
        int previewStartPadding = 10;
        int previewX = panelX + 14;
        int previewWidth = 140;
        int previewRightPadding = 10;
        DrawUtil.fillRoundedRect(context, previewX, previewY, previewWidth, panelHeight - 56, 5, 0xE0131722);
        // The player model is drawn only when field_1724 exists. Otherwise a two-line prompt is
        // centered in the preview box.
        if (field_22787.field_1724 != null) {
            int paddingBottom = 66;
            int previewArrowLocationScaling = 3;
            class_490.method_2486(context, previewX + previewStartPadding, previewY + previewStartPadding, previewX + previewWidth - previewRightPadding, previewY + panelHeight - paddingBottom, (panelHeight - 56) / previewArrowLocationScaling, 0.0625f, mouseX, mouseY, field_22787.field_1724);
        } else {
            DrawUtil.drawCenteredString(context, "Join a world", previewX + previewWidth / 2, previewY + (panelHeight - 56) / 2 - 8, 0xFF5E6779);
            DrawUtil.drawCenteredString(context, "to see a preview", previewX + previewWidth / 2, previewY + (panelHeight - 56) / 2 + 4, 0xFF5E6779);
        }
        settingsPanel.render(context, mouseX, mouseY);
    }

    /**
     * Hit tests run in draw order, and the first match handles the click: header buttons, the Mods
     * pill, sidebar buttons, close, then the content of the current tab. Every click clears
     * searchFocused, and only a click on the search box sets it again.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798() / guiScale;
        // Subtracts the slide-in offset so clicks during the opening animation land nearer to
        // where things are drawn.
        double mouseY = click.comp_4799() / guiScale - (1f - openAnimation) * 12f;
        int button = click.method_74245();
        searchFocused = false;

        // These boxes match the HUD, settings and friends buttons that drawHeader places at -26,
        // -54 and -82 from the panel's right edge.
        if (DrawUtil.isInside(mouseX, mouseY, panelX + panelWidth - 26, panelY + 1, 24, 24)) {
            openHudEditor();
            return true;
        }
        if (DrawUtil.isInside(mouseX, mouseY, panelX + panelWidth - 54, panelY + 1, 24, 24)) {
            switchTab(Category.SETTINGS);
            return true;
        }
        if (DrawUtil.isInside(mouseX, mouseY, panelX + panelWidth - 82, panelY + 1, 24, 24)) {
            Settings.save();
            field_22787.method_1507(new FriendsScreen(this));
            return true;
        }

        int tabY = panelY + 32;
        if (DrawUtil.isInside(mouseX, mouseY, panelX, tabY, 92, 24)) {
            switchTab(Category.MODS);
            return true;
        }

        int sideButtonSize = 24;
        int firstSideButtonPadding = 6;
        int buttonGutter = 4;
        int sideX = panelX + 92 + firstSideButtonPadding;
        // Walks the same 28-pixel steps as drawSidebar. HUD opens the editor instead of switching
        // tabs, and the null entry opens the music screen.
        for (Category category : sidebarTabs) {
            if (DrawUtil.isInside(mouseX, mouseY, sideX, tabY, 24, 24)) {
                if (category == Category.HUD) {
                    openHudEditor();
                } else if (category == null) {
                    Settings.save();
                    field_22787.method_1507(new MusicScreen(this, null));
                } else {
                    switchTab(category);
                }
                return true;
            }
            sideX += sideButtonSize + buttonGutter;
        }

        if (DrawUtil.isInside(mouseX, mouseY, panelX + panelWidth - sideButtonSize, tabY, 24, 24)) {
            method_25419();
            return true;
        }

        // Module grid clicks go to handleModsClick, and profile clicks go straight to
        // profilesPanel.
        if (currentTab == Category.MODS && selectedMod == null) {
            return handleModsClick(mouseX, mouseY, button);
        }
        if (currentTab == Category.PROFILES) return profilesPanel.mouseClicked(mouseX, mouseY);

        // Reached only with a module open, so selectedMod is non-null for the toggle and reset
        // calls below.
        if (currentTab == Category.MODS) {
            int controlButtonHeight = 22;
            if (DrawUtil.isInside(mouseX, mouseY, panelX + 14, contentY + 10, controlButtonHeight, controlButtonHeight)) {
                selectedMod = null;
                refreshContent();
                return true;
            }

            int rightPadding = 14;
            int statusButtonWidth = 70;
            int statusButtonHeight = 18;
            int resetButtonWidth = 54;
            int buttonTopPadding = 12;
            // This 70-wide box covers both the status label and the toggle drawn by drawModDetail.
            if (DrawUtil.isInside(mouseX, mouseY, panelX + panelWidth - rightPadding - statusButtonWidth, contentY + buttonTopPadding, statusButtonWidth, statusButtonHeight)) {
                selectedMod.toggle();
                return true;
            }

            int resetButtonPadding = 130;
            if (DrawUtil.isInside(mouseX, mouseY, panelX + panelWidth - rightPadding - resetButtonPadding, contentY + buttonTopPadding, resetButtonWidth, statusButtonHeight)) {
                selectedMod.resetSettings();
                return true;
            }
        }
        // Anything left over, including clicks in the settings list, goes to settingsPanel.
        return settingsPanel.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Leaving a tab always closes any open module and resets scroll before the new content is
     * built.
     */
    private void switchTab(Category category) {
        currentTab = category;
        selectedMod = null;
        scrollOffset = 0;
        refreshContent();
    }

    private void openHudEditor() {
        Settings.save();
        field_22787.method_1507(new HudEditorScreen(this));
    }

    /**
     * Mirrors drawModsTab's layout, testing in order the search box, filter pills, the favorites
     * and view toggles, and then the list area. Clicks outside the list return false.
     */
    private boolean handleModsClick(double mouseX, double mouseY, int button) {
        int searchAreaMargin = 14;
        int rightPadding = 56;
        int searchWidth = 150;
        int buttonSpacing = 6;
        int toggleButtonVerticalPadding = 8;
        int categoryButtonHeight = 20;
        int listContentGute = 14;
        int inset = listContentGute;
        int filterEnd = panelX + panelWidth - rightPadding - searchWidth - buttonSpacing;
        int y = contentY + toggleButtonVerticalPadding;
        int searchX = panelX + panelWidth - rightPadding - searchWidth;
        if (DrawUtil.isInside(mouseX, mouseY, searchX, y, searchWidth, categoryButtonHeight)) {
            searchFocused = true;
            return true;
        }

        int x = panelX + searchAreaMargin;
        for (String category : categoryNames) {
            int pillTextPadding = 20;
            int width = Math.max(44, field_22793.method_1727(category) + pillTextPadding);
            if (x + width > filterEnd) break;
            if (DrawUtil.isInside(mouseX, mouseY, x, y, width, 20)) {
                // Changing the filter resets both the module scroll and fabricModsPanel's own
                // scroll.
                selectedFilter = category;
                scrollOffset = 0;
                fabricModsPanel.resetScroll();
                return true;
            }
            x += width + buttonSpacing;
        }

        int toggleButtonWidth = 22;
        int toggleButtonGap = 2;
        int starX = panelX + panelWidth - searchAreaMargin - toggleButtonWidth * 2;
        int rightPaddingAlt = 22;
        if (DrawUtil.isInside(mouseX, mouseY, starX, y - 2, toggleButtonWidth, rightPaddingAlt)) {
            enabledOnly = !enabledOnly;
            scrollOffset = 0;
            return true;
        }
        if (DrawUtil.isInside(mouseX, mouseY, starX + toggleButtonWidth + toggleButtonGap, y - 2, rightPaddingAlt, rightPaddingAlt)) {
            listView = !listView;
            scrollOffset = 0;
            return true;
        }

        int listStart = y + 30;
        int raneSliderCursorExtraSize = 8;
        int listWidth = panelWidth - inset * 2;
        int listHeight = panelHeight - (listStart - contentY) - raneSliderCursorExtraSize;
        int listTopStart = 38;
        // contentY + 38 is the same as the listStart drawModsTab computes from contentY + 8 + 30.
        int listY = contentY + listTopStart;
        if (!DrawUtil.isInside(mouseX, mouseY, panelX + inset, listY, panelWidth - inset * 2, listHeight)) return false;

        // Settings are saved before fabricModsPanel handles the click, which receives this screen
        // as an argument.
        if (fabricModsTitle.equals(selectedFilter)) {
            Settings.save();
            return fabricModsPanel.onClick(mouseX, mouseY, panelX + inset, listY, panelWidth - inset * 2, listHeight, searchQuery, this);
        }

        List<Module> filtered = filterMods();
        if (listView) {
            int rowHeight = 34;
            // Example: a click 40 pixels below listY with no scroll gives index 1 and a remainder
            // of 6, so it hits row 1. A remainder of 30 to 33 falls in the gap and is ignored.
            int index = (int) ((mouseY - listY + scrollOffset) / rowHeight);
            if (index < 0 || index >= filtered.size() || (mouseY - listY + scrollOffset) % rowHeight >= 30) return false;
            Module mod = filtered.get(index);
            int rightEdge = panelX + inset + (panelWidth - inset * 2);
            int controlPadding = 66;
            int favoriteX = 104;
            int settingsX = 84;
            if (mouseX >= rightEdge - favoriteX && mouseX < rightEdge - favoriteX + 16) {
                mod.favorite = !mod.favorite;
            } else if (mouseX >= rightEdge - settingsX && mouseX < rightEdge - controlPadding || button == 1) {
                selectMod(mod);
            } else {
                mod.toggle();
            }
            return true;
        }

        // The same column and card-width formula as drawModsTab, so hit boxes line up with the
        // drawn cards.
        int columns = Math.max(2, (listWidth + spacing) / 158);
        int cardWidth = (listWidth - (columns - 1) * spacing) / columns;
        for (int i = 0; i < filtered.size(); i++) {
            int cardX = panelX + inset + (i % columns) * (cardWidth + spacing);
            int cardVerticalSpacing = 8;
            int rowStep = cardHeight + cardVerticalSpacing;
            int cardY = listY + (i / columns) * rowStep - (int) scrollOffset + 6;
            if (!DrawUtil.isInside(mouseX, mouseY, cardX, cardY, cardWidth, cardHeight)) continue;

            Module mod = filtered.get(i);
            int favoriteSize = 16;
            int favoriteInset = 20;
            int favoriteY = 5;
            int settingsButtonWidth = 18;
            int settingsButtonInset = 8;
            int settingsButtonOffset = 22;
            if (DrawUtil.isInside(mouseX, mouseY, cardX + cardWidth - favoriteInset, cardY + favoriteY, favoriteSize, favoriteSize)) {
                mod.favorite = !mod.favorite;
            } else if (DrawUtil.isInside(mouseX, mouseY, cardX + settingsButtonInset, cardY + cardHeight - settingsButtonOffset, settingsButtonWidth, 16) || button == 1) {
                selectMod(mod);
            } else {
                mod.toggle();
            }
            return true;
        }
        return false;
    }

    private void selectMod(Module mod) {
        selectedMod = mod;
        refreshContent();
    }

    /**
     * Switches to MODS and opens the given module's detail page. Unlike switchTab, it leaves
     * scrollOffset as it was.
     */
    public void showMod(Module mod) {
        currentTab = Category.MODS;
        selectMod(mod);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        // A drag goes to settingsPanel in scaled coordinates first, so a slider being dragged
        // takes priority.
        if (settingsPanel.mouseDragged(click.comp_4798() / guiScale, click.comp_4799() / guiScale)) return true;
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // The drag is released on every mouse release, whatever the tab, so no slider stays
        // grabbed.
        settingsPanel.releaseDrag();
        return super.method_25406(click);
    }

    /**
     * On the module list, wheel input scrolls either fabricModsPanel or the grid. Any other view
     * forwards it to settingsPanel in scaled coordinates.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (currentTab == Category.MODS && selectedMod == null) {
            int listStart = 38;
            int raneSliderCursorExtraSize = 8;
            // The contentY terms cancel, leaving panelHeight - 46, the same listHeight drawModsTab
            // uses.
            int listHeight = panelHeight - listStart + contentY - contentY - raneSliderCursorExtraSize;
            if (fabricModsTitle.equals(selectedFilter)) {
                fabricModsPanel.scroll(vertical, listHeight);
                return true;
            }
            int rowScrollSpeedSettingsSize = 24;
            // Each notch moves 24 pixels. For example, with a contentHeight of 486 and a
            // listHeight of 326 the offset stays between 0 and 160.
            scrollOffset = class_3532.method_15350(scrollOffset - vertical * rowScrollSpeedSettingsSize, 0, Math.max(0, contentHeight - listHeight));
            return true;
        }
        return settingsPanel.mouseScrolled(mouseX / guiScale, mouseY / guiScale, vertical);
    }

    /**
     * Keys go first to profilesPanel (on that tab), then settingsPanel, then the search box, then
     * Escape on a detail page, then the menu key. Only after all of these does the superclass get
     * the key.
     */
    @Override
    public boolean method_25404(class_11908 key) {
        if (currentTab == Category.PROFILES && profilesPanel.keyPressed(key.comp_4795(), key.method_74240())) return true;
        if (settingsPanel.keyPressed(key.comp_4795())) return true;

        if (searchFocused) {
            // 259 = backspace, 256 = escape, 257 = enter
            if (key.comp_4795() == 259 && !searchQuery.isEmpty()) {
                searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                scrollOffset = 0;
            } else if (key.comp_4795() == 256 || key.comp_4795() == 257) {
                searchFocused = false;
            }
            // While the search box is focused, every key that reaches it is consumed, including
            // ones that do nothing.
            return true;
        }
        if (key.comp_4795() == 256 && selectedMod != null) {
            selectedMod = null;
            refreshContent();
            return true;
        }
        // Pressing the menu key again closes the menu, with a settings save.
        if (key.comp_4795() == ModuleManager.getModule(ClientSettings.class).menuKey.getValue()) {
            method_25419();
            return true;
        }
        return super.method_25404(key);
    }

    @Override
    public boolean method_25400(class_11905 character) {
        if (currentTab == Category.PROFILES && profilesPanel.charTyped(character.comp_4793())) return true;
        if (settingsPanel.charTyped(character.comp_4793())) return true;

        // Typed characters extend the query up to 40 characters. Beyond that they fall through to
        // the superclass.
        if (searchFocused && searchQuery.length() < 40) {
            searchQuery += Character.toString(character.comp_4793());
            scrollOffset = 0;
            return true;
        }
        return super.method_25400(character);
    }

    /**
     * Dropping files switches to the profiles tab first so the dropped paths land in a panel that
     * has its bounds set.
     */
    @Override
    public void method_29638(List<Path> paths) {
        switchTab(Category.PROFILES);
        profilesPanel.handleDroppedFiles(paths);
    }

    @Override
    public void method_25432() {
        // Saves settings here as well, in addition to the saves before closing or opening other
        // screens.
        Settings.save();
    }
}
