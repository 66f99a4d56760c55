/*
 * Edits the chat tabs held by ChatTabsModule. Each row has a name field, a filter field, a delete
 * mark and Regex and Exclusive toggles, and the rows are followed by a New Tab button and one
 * button per preset. Drawing and clicking both lay out rows from y 42 in ROW_STEP steps and must
 * share that geometry, or clicks land on the wrong control. A click sets focusedField; typed
 * characters, backspace and paste then change the focused tab's name or filter directly in the
 * module's list. saveTabs runs on add, delete and close, not after each keystroke or toggle.
 */
package net.torrizo.uselessclient.modules;

import java.util.List;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class ChatTabsScreen extends class_437 {
    /**
     * The 42-pixel row box plus a 4-pixel gap.
     */
    private static final int ROW_STEP = 46;

    private final @Nullable class_437 previousScreen;
    /**
     * Holds the row and the field together: the row is focusedField / 2, an even value means the
     * name and an odd value the filter, so 5 is row 2's filter.
     */
    private int focusedField = -1; // -1 = none, even = name, odd = filter

    public ChatTabsScreen(@Nullable class_437 previousScreen) {
        super(class_2561.method_43470("Chat Tabs"));
        this.previousScreen = previousScreen;
    }

    private ChatTabsModule getConfig() {
        return ModuleManager.getModule(ChatTabsModule.class);
    }

    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Saves edits and toggles made since the last add or delete before going back to
        // previousScreen, which may be null.
        getConfig().saveTabs();
        this.field_22787.method_1507(this.previousScreen);
    }

    private int getPanelX() {
        // Centres the panel horizontally.
        return this.field_22789 / 2 - getPanelWidth() / 2;
    }

    private int getPanelWidth() {
        // Width is capped at 400 and kept 10 pixels from each window edge.
        return Math.min(400, this.field_22789 - 20);
    }

    /** Pre-made tabs: a name and its filter words. */
    private static final String[][] PRESETS = {
        {"Private", "whispers to you, whisper, -> me, me ->, [msg], from "},
        {"Party", "party >, [party], party chat"},
        {"Useless", "[useless], useless network"},
    };

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float tickDelta) {
        super.method_25394(context, mouseX, mouseY, tickDelta);
        int panelX = getPanelX();
        int panelWidth = getPanelWidth();

        DrawUtil.fillRoundedRect(context, panelX, 14, panelWidth, this.field_22790 - 28, 6, 0xD80B0E15);
        DrawUtil.drawString(context, "CHAT TABS", panelX + 12, 24, 0xFFF5F7FB);
        DrawUtil.drawString(context, "Filter: words separated by commas, or a regex", panelX + 80, 24, 0xFF5E6779);

        List<ChatTabsModule.ChatTab> tabs = getConfig().getTabs();
        int y = 42;
        // Row i sits at y 42 + i * ROW_STEP; method_25402 repeats the same arithmetic for hit
        // tests.
        for (int i = 0; i < tabs.size(); i++) {
            ChatTabsModule.ChatTab tab = tabs.get(i);
            DrawUtil.fillRoundedRect(context, panelX + 8, y, panelWidth - 16, 42, 5, 0xE0131722);

            // The name is field i*2 and the filter i*2+1, matching the focusedField encoding.
            drawTabField(context, panelX + 14, y + 5, 90, tab.name, focusedField == i * 2, mouseX, mouseY);
            drawTabField(context, panelX + 108, y + 5, panelWidth - 140, tab.filter, focusedField == i * 2 + 1, mouseX, mouseY);
            // The mark is drawn at panelWidth - 24; the click area starts 4 pixels further left
            // and is 16 square.
            DrawUtil.drawString(context, "✖", panelX + panelWidth - 24, y + 9, 0xFFE5484D);

            drawCheckbox(context, panelX + 14, y + 24, "Regex", tab.regex, mouseX, mouseY);
            drawCheckbox(context, panelX + 74, y + 24, "Exclusive (hide from All)", tab.exclusive, mouseX, mouseY);
            y += ROW_STEP;
        }

        // The empty-list hint takes 24 pixels, and method_25402 adds the same 24 before it tests
        // the buttons.
        if (tabs.isEmpty()) {
            DrawUtil.drawCenteredString(context, "No tabs yet. Add one or start from a preset.", panelX + panelWidth / 2, y + 8, 0xFF5E6779);
            y += 24;
        }

        // The button is drawn at any tab count, but method_25402 ignores it once there are 8 tabs.
        DrawUtil.fillRoundedRect(context, panelX + 8, y, 80, 18, 4,
                DrawUtil.isInside(mouseX, mouseY, panelX + 8, y, 80, 18) ? 0xFF5B9BFF : 0xFF3B82F6);
        DrawUtil.drawCenteredString(context, "+ New Tab", panelX + 48, y + 5, 0xFFF5F7FB);

        int presetX = panelX + 96;
        // Preset buttons are 70 wide with a 74-pixel step, the same in the click loop.
        for (String[] preset : PRESETS) {
            DrawUtil.fillRoundedRect(context, presetX, y, 70, 18, 4,
                    DrawUtil.isInside(mouseX, mouseY, presetX, y, 70, 18) ? 0xF01B2130 : 0xFF1B2130);
            DrawUtil.drawCenteredString(context, "+ " + preset[0], presetX + 35, y + 5, 0xFFF5F7FB);
            presetX += 74;
        }

        DrawUtil.drawCenteredString(context, "Tabs show above the chat input. Click + there to come back here.",
                this.field_22789 / 2, this.field_22790 - 24, 0xFF5E6779);
    }

    private void drawTabField(class_332 context, int x, int y, int width, String value, boolean focused, int mouseX, int mouseY) {
        DrawUtil.fillRoundedRect(context, x, y, width, 16, 3, focused ? 0xF01B2130 : (DrawUtil.isInside(mouseX, mouseY, x, y, width, 16) ? 0xFF1E2638 : 0xFF1B2130));
        // The cursor blinks once a second while the field is focused.
        String cursor = focused && (System.currentTimeMillis() / 500) % 2 == 0 ? "_" : "";
        String text = value + cursor;
        // An empty unfocused field shows an ellipsis placeholder.
        DrawUtil.drawString(context, this.field_22793.method_27523(text.isEmpty() && !focused ? "…" : text, width - 8), x + 4, y + 4, 0xFFF5F7FB);
    }

    private void drawCheckbox(class_332 context, int x, int y, String label, boolean enabled, int mouseX, int mouseY) {
        // Box width is the label's text width plus 16; the click test measures the same labels.
        DrawUtil.fillRoundedRect(context, x, y, this.field_22793.method_1727(label) + 16, 13, 3, enabled ? 0xFF1B3A73 : 0xFF1B2130);
        DrawUtil.drawString(context, (enabled ? "✔ " : "  ") + label, x + 3, y + 3, enabled ? 0xFF7DD3FC : 0xFF9AA3B5);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        int panelX = getPanelX();
        int panelWidth = getPanelWidth();
        List<ChatTabsModule.ChatTab> tabs = getConfig().getTabs();
        // Focus is cleared first, so a click that misses every field leaves nothing focused.
        focusedField = -1;

        int y = 42;
        for (int i = 0; i < tabs.size(); i++) {
            ChatTabsModule.ChatTab tab = tabs.get(i);
            if (DrawUtil.isInside(mouseX, mouseY, panelX + 14, y + 5, 90, 16)) {
                focusedField = i * 2;
                return true;
            }
            if (DrawUtil.isInside(mouseX, mouseY, panelX + 108, y + 5, panelWidth - 140, 16)) {
                focusedField = i * 2 + 1;
                return true;
            }
            if (DrawUtil.isInside(mouseX, mouseY, panelX + panelWidth - 28, y + 5, 16, 16)) {
                // Returns straight after removing, so the loop never runs over the shifted list.
                // The selection resets to -1, which TabSelector treats as All.
                tabs.remove(i);
                getConfig().selectedTab = -1;
                getConfig().saveTabs();
                return true;
            }
            if (DrawUtil.isInside(mouseX, mouseY, panelX + 14, y + 24, this.field_22793.method_1727("Regex") + 16, 13)) {
                // Toggles are not saved here; they persist on the next saveTabs call.
                tab.regex = !tab.regex;
                return true;
            }
            if (DrawUtil.isInside(mouseX, mouseY, panelX + 74, y + 24, this.field_22793.method_1727("Exclusive (hide from All)") + 16, 13)) {
                tab.exclusive = !tab.exclusive;
                return true;
            }
            y += ROW_STEP;
        }
        if (tabs.isEmpty()) {
            y += 24;
        }

        // At most 8 tabs. A new tab is named from the count, for example "Tab 3" when two exist,
        // and its name field gets focus; names may repeat.
        if (tabs.size() < 8 && DrawUtil.isInside(mouseX, mouseY, panelX + 8, y, 80, 18)) {
            tabs.add(new ChatTabsModule.ChatTab("Tab " + (tabs.size() + 1), "", false, false));
            focusedField = (tabs.size() - 1) * 2;
            getConfig().saveTabs();
            return true;
        }
        int presetX = panelX + 96;
        for (String[] preset : PRESETS) {
            // A preset may be added more than once, and the added tab is not focused.
            if (tabs.size() < 8 && DrawUtil.isInside(mouseX, mouseY, presetX, y, 70, 18)) {
                tabs.add(new ChatTabsModule.ChatTab(preset[0], preset[1], false, false));
                getConfig().saveTabs();
                return true;
            }
            presetX += 74;
        }
        return super.method_25402(click, doubled);
    }

    private ChatTabsModule.@Nullable ChatTab getFocusedTab() {
        List<ChatTabsModule.ChatTab> tabs = getConfig().getTabs();
        // Null when nothing is focused or the focused row has since been removed.
        return focusedField >= 0 && focusedField / 2 < tabs.size() ? tabs.get(focusedField / 2) : null;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        ChatTabsModule.ChatTab focusedTab = getFocusedTab();
        if (focusedTab != null) {
            if (input.comp_4795() == GLFW.GLFW_KEY_BACKSPACE) {
                // Removes the last UTF-16 unit of whichever field is focused.
                if (focusedField % 2 == 0 && !focusedTab.name.isEmpty()) {
                    focusedTab.name = focusedTab.name.substring(0, focusedTab.name.length() - 1);
                } else if (focusedField % 2 == 1 && !focusedTab.filter.isEmpty()) {
                    focusedTab.filter = focusedTab.filter.substring(0, focusedTab.filter.length() - 1);
                }
                return true;
            }
            if (input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_TAB) {
                // Enter or Tab moves from a name to its filter, and from a filter to no focus.
                focusedField = focusedField % 2 == 0 ? focusedField + 1 : -1;
                return true;
            }
            // V with input.method_74240() true appends field_22787.field_1774.method_1460(), with
            // newlines replaced by spaces.
            if (input.comp_4795() == GLFW.GLFW_KEY_V && input.method_74240()) {
                String paste = this.field_22787.field_1774.method_1460().replace("\n", " ");
                if (focusedField % 2 == 0) {
                    // Paste is appended and then cut to 16 characters for names or 300 for
                    // filters, the same limits as typing; "Party" plus a 20-character paste keeps
                    // 16.
                    focusedTab.name = (focusedTab.name + paste).substring(0, Math.min(16, (focusedTab.name + paste).length()));
                } else {
                    focusedTab.filter = (focusedTab.filter + paste).substring(0, Math.min(300, (focusedTab.filter + paste).length()));
                }
                return true;
            }
        }
        // With no focused tab, every key goes to super.
        return super.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        ChatTabsModule.ChatTab focusedTab = getFocusedTab();
        // Code points below 32 go to super. With a focused but full field, the character is still
        // consumed and dropped.
        if (focusedTab != null && input.comp_4793() >= 32) {
            String character = Character.toString(input.comp_4793());
            if (focusedField % 2 == 0 && focusedTab.name.length() < 16) {
                focusedTab.name = focusedTab.name + character;
            } else if (focusedField % 2 == 1 && focusedTab.filter.length() < 300) {
                focusedTab.filter = focusedTab.filter + character;
            }
            return true;
        }
        return super.method_25400(input);
    }
}
