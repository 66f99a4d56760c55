/*
 * Serves the chat web page's state and handles its actions. buildState gathers the chat-tab list
 * from ChatTabsModule, the tabs and translation switches, the current search query, and up to 300
 * stored chat lines that contain that query. apply handles the search, copy, translate and
 * tab-editor actions. The query is a static field shared by every instance, so a "search" action
 * changes what the next buildState returns.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;

/**
 * The feature behind the web chat page: recent chat lines (searchable,
 * translatable, copyable) and the chat-tab editor that drives
 * {@link ChatTabsModule}.
 */
public class ChatFeature implements WebSection {

    /**
     * Kept exactly as the page sent it, so the page gets back the same text; buildState lowercases
     * and trims a copy on each call.
     */
    private static String searchQuery = "";

    @Override
    public String getId() {
        return "chat";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public JsonObject buildState(ScreenFactory factory) {
        JsonObject root = new JsonObject();

        // Chat tabs.
        ChatTabsModule tabsModule = ModuleManager.getModule(ChatTabsModule.class);
        // Stays an empty array when the module is absent, so the page still receives a tabs key.
        JsonArray tabs = new JsonArray();
        if (tabsModule != null) {
            for (ChatTabsModule.ChatTab tab : tabsModule.getTabs()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("name", tab.name);
                entry.addProperty("filter", tab.filter);
                entry.addProperty("regex", tab.regex);
                entry.addProperty("exclusive", tab.exclusive);
                tabs.add(entry);
            }
        }
        root.add("tabs", tabs);
        root.addProperty("tabsOn", tabsModule != null && tabsModule.isActive());
        root.addProperty("translate", TranslatorChat.isEnabled());
        root.addProperty("query", searchQuery);

        // Chat history — up to 300 lines matching the search query.
        JsonArray messages = new JsonArray();
        // History is read only when the object returned by method_1743 implements Refreshable;
        // otherwise lines is sent as an empty array.
        if (class_310.method_1551().field_1705.method_1743() instanceof Refreshable source) {
            // Lowercasing both sides with Locale.ROOT makes the match case-insensitive whatever
            // the system locale is. A query of only spaces trims to empty and matches every line.
            String query = searchQuery.toLowerCase(Locale.ROOT).trim();
            List<String> all = source.useless$allTexts();
            int scanned = 0;
            // Stops at the end of the list or at 300 matches, whichever comes first, keeping
            // useless$allTexts order. For example, if query "hi" matches indices 2, 5, 8 and so
            // on, the 300th match is index 899 and scanning stops after 900 lines.
            while (scanned < all.size() && messages.size() < 300) {
                String content = all.get(scanned);
                if (query.isEmpty() || content.toLowerCase(Locale.ROOT).contains(query)) {
                    messages.add(content);
                }
                scanned++;
            }
        }
        root.add("lines", messages);
        return root;
    }

    @Override
    public void apply(String action, JsonObject data, ScreenFactory factory) {
        ChatTabsModule tabsModule = ModuleManager.getModule(ChatTabsModule.class);
        switch (action) {
            case "search" -> searchQuery = data.get("text").getAsString();
            case "copy" -> class_310.method_1551().field_1774.method_1455(data.get("text").getAsString());
            case "translate" -> {
                if (TranslatorChat.isEnabled()) {
                    TranslatorChat.translate(data.get("text").getAsString());
                }
            }
            case "tabs" -> {
                // Without the module the request is dropped before the existing list is touched.
                if (tabsModule == null) return;
                // Rebuild the tab list from the editor state and save it.
                tabsModule.getTabs().clear();
                for (JsonElement element : data.getAsJsonArray("tabs")) {
                    JsonObject entry = element.getAsJsonObject();
                    String name = entry.get("name").getAsString().trim();
                    // Names that are blank after trimming are skipped rather than saved.
                    if (name.isEmpty()) continue;
                    // Names longer than 24 characters keep only their first 24; filter, regex and
                    // exclusive are stored as sent.
                    tabsModule.getTabs().add(new ChatTabsModule.ChatTab(
                            name.length() > 24 ? name.substring(0, 24) : name,
                            entry.get("filter").getAsString(),
                            entry.get("regex").getAsBoolean(),
                            entry.get("exclusive").getAsBoolean()
                    ));
                }
                tabsModule.saveTabs();
            }
            // Unknown actions are ignored.
            default -> {
            }
        }
    }
}
