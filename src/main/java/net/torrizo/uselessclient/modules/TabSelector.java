package net.torrizo.uselessclient.modules;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The clickable row of chat tab options drawn above the chat box. The first
 * option {@code All} shows the whole chat; each tab adds its name and
 * unread count; the {@code +} at the end opens the screen where tabs are edited.
 */
public final class TabSelector {
    private static final int ROW_HEIGHT = 11;

    private TabSelector() {}

    private static ChatTabsModule getActiveConfig() {
        ChatTabsModule config = ModuleManager.getModule(ChatTabsModule.class);
        // This is null when the module is missing or inactive. Callers then draw nothing and claim
        // no click.
        return config != null && config.isActive() ? config : null;
    }

    private static String getOptionLabel(ChatTabsModule config, int tabIndex) {
        // Index -1 is the All option. A count is shown only when it is positive.
        if (tabIndex < 0) {
            return "All" + (config.hiddenCount > 0 ? " " + config.hiddenCount : "");
        }
        ChatTabsModule.ChatTab tab = config.getTabs().get(tabIndex);
        return tab.name + (tab.unreadCount > 0 ? " " + tab.unreadCount : "");
    }

    /** The selector row sits 28 pixels above the given y. */
    private static int getRowY(int chatBoxBottom) {
        return chatBoxBottom - 28;
    }

    /** Left edges of each option and of the {@code +} button. */
    private static int[] computeOptionBounds(ChatTabsModule config) {
        class_327 font = class_310.method_1551().field_1772;
        int tabCount = config.getTabs().size();
        int[] bounds = new int[tabCount + 3];
        int x = 2;
        for (int i = -1; i < tabCount; i++) {
            bounds[i + 1] = x;
            x += font.method_1727(getOptionLabel(config, i)) + 10;
        }
        bounds[tabCount + 1] = x;
        bounds[tabCount + 2] = x + 14;
        return bounds;
    }

    public static void renderTabSelector(class_332 context, int chatBoxLeft, int chatBoxBottom,
                                         int mouseX, int mouseY) {
        ChatTabsModule config = getActiveConfig();
        if (config == null) {
            return;
        }

        int[] bounds = computeOptionBounds(config);
        int tabCount = config.getTabs().size();
        int y = getRowY(chatBoxBottom);

        // With no tabs, only the + button is drawn.
        if (tabCount > 0) {
            for (int i = -1; i < tabCount; i++) {
                int x = bounds[i + 1];
                // The next left edge minus 2 leaves a gap between options.
                int width = bounds[i + 2] - x - 2;
                boolean selected = config.selectedTab == i;
                boolean hovered = DrawUtil.isInside(mouseX, mouseY, x, y, width, ROW_HEIGHT);
                DrawUtil.fillRoundedRect(context, x, y, width, ROW_HEIGHT, 3,
                        selected ? 0xD03B82F6 : hovered ? 0xC0202838 : 0x90000000);

                boolean hasUnread = i < 0 ? config.hiddenCount > 0
                        : config.getTabs().get(i).unreadCount > 0;
                DrawUtil.drawString(context, getOptionLabel(config, i), x + 4, y + 2,
                        selected ? 0xFFFFFFFF : hasUnread ? 0xFFFFD02F : 0xFFC8CED8);
            }
        }

        // The + at the end opens the settings screen where tabs are edited.
        int plusX = bounds[tabCount + 1];
        boolean plusHovered = DrawUtil.isInside(mouseX, mouseY, plusX, y, 12, ROW_HEIGHT);
        DrawUtil.fillRoundedRect(context, plusX, y, 12, ROW_HEIGHT, 3, plusHovered ? 0xC0202838 : 0x90000000);
        DrawUtil.drawString(context, "+", plusX + 3, y + 2, plusHovered ? 0xFF22D3EE : 0xFFA0A8B8);
    }

    /**
     * @return true if the click hit a tab option or the {@code +} button.
     */
    public static boolean handleSelectorClick(double mouseX, double mouseY, int chatBoxLeft, int chatBoxBottom) {
        ChatTabsModule config = getActiveConfig();
        if (config == null) {
            return false;
        }
        int y = getRowY(chatBoxBottom);
        if (mouseY < y || mouseY >= y + ROW_HEIGHT) {
            return false;
        }

        int[] bounds = computeOptionBounds(config);
        int tabCount = config.getTabs().size();
        // The + button is tested first, so it works even when there are no tabs.
        if (DrawUtil.isInside(mouseX, mouseY, bounds[tabCount + 1], y, 12, ROW_HEIGHT)) {
            // The current screen is passed along so closing the tabs screen returns to it.
            class_310.method_1551().method_1507(ScreenFactory.chatTabsScreen(class_310.method_1551().field_1755));
            return true;
        }

        if (tabCount == 0) {
            return false;
        }
        for (int i = -1; i < tabCount; i++) {
            // The 2 px gap between options is not a hit, so a click there returns false.
            if (mouseX >= bounds[i + 1] && mouseX < bounds[i + 2] - 2) {
                config.selectTab(i);
                return true;
            }
        }
        return false;
    }
}
