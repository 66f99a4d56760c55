package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.class_1802;

/**
 * Chat-Tabs: filtert eingehende Nachrichten nach Schlüsselwörtern und Regex-Mustern.
 * Eine Nachricht landet in jedem Tab, dessen Muster passt. Exklusive Tabs nehmen ihre
 * Nachrichten aus der Alle-Ansicht heraus.
 */
public class ChatTabsModule extends Module {
	/** Ein Tab: Name, Muster und Flags */
	public static final class ChatTab {
		public String name;
		public String filter;
		public boolean regex;
		public boolean exclusive;
		public int unreadCount;
		private Pattern compiledPattern;
		private String lastPatternSource;

		public ChatTab(String name, String filter, boolean regex, boolean exclusive) {
			this.name = name;
			this.filter = filter;
			this.regex = regex;
			this.exclusive = exclusive;
		}

		public boolean matches(String message) {
			if (filter.isBlank()) return false; // leeres Muster ist kein Fang-Alles
			if (regex) {
				String source = "re:" + filter;
				// The pattern is recompiled only when the filter text changes. An invalid pattern
				// stays null until then instead of being recompiled for every message.
				if (!source.equals(lastPatternSource)) {
					lastPatternSource = source;
					try {
						compiledPattern = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
					} catch (PatternSyntaxException e) {
						compiledPattern = null; // ungültiges Muster greift vorerst nicht
					}
				}
				return compiledPattern != null && compiledPattern.matcher(message).find();
			} else {
				String lower = message.toLowerCase(Locale.ROOT);
				// Keywords are comma-separated and matched as case-insensitive substrings, and one
				// hit is enough.
				for (String part : filter.split(",")) {
					String keyword = part.trim().toLowerCase(Locale.ROOT);
					if (!keyword.isEmpty() && lower.contains(keyword)) return true;
				}
				return false;
			}
		}
	}

	// Tabs liegen als JSON in einer versteckten Einstellung - "[]" heißt "keine Tabs"
	private final TextSetting tabsSetting = (TextSetting) addKeySetting("tabs", "Tabs", "[]", 8000).visibleWhen(() -> false);

	/** Zwischengespeichertes Ergebnis von {@link #getTabs()} */
	public final List<ChatTab> tabs = new ArrayList<>();
	/** -1 = alle, sonst der Index des gewählten Tabs */
	public int selectedTab = -1;
	/** Neue Nachrichten ohne exklusiven Tab, die eingehen, während ein Tab gewählt ist */
	public int hiddenCount;

	private String lastTabsJson = "";

	public ChatTabsModule() {
		super("chat_tabs", "Chat Tabs", "Filter chat into tabs (private messages, party, keywords)", () -> class_1802.field_8674, Category.UTILITY);
		this.hidden = true;
	}

	@Override
	public boolean isDefaultEnabled() {
		return true;
	}

	/** Liest die Tabs aus der Config (nur beim ersten Mal oder nach Änderung geparst). */
	public List<ChatTab> getTabs() {
		// The JSON is reparsed only when the stored text changes. Reparsing rebuilds the list and
		// resets all unread counts.
		if (!tabsSetting.getValue().equals(lastTabsJson)) {
			lastTabsJson = tabsSetting.getValue();
			tabs.clear();
			try {
				// A non-array value or a missing field throws (get returns null for absent keys),
				// which ends the loop.
				for (JsonElement element : JsonParser.parseString(lastTabsJson).getAsJsonArray()) {
					JsonObject object = element.getAsJsonObject();
					tabs.add(new ChatTab(object.get("name").getAsString(), object.get("filter").getAsString(),
							object.get("regex").getAsBoolean(), object.get("exclusive").getAsBoolean()));
				}
			} catch (RuntimeException e) {
				// kaputtes Feld: bis dahin gelesene Tabs bleiben
			}
			// This keeps the selection valid when the list has shrunk.
			if (selectedTab >= tabs.size()) selectedTab = -1;
		}
		return tabs;
	}

	/** Überschreibt die Tabs in der Config und speichert die Einstellungen. */
	public void saveTabs() {
		JsonArray array = new JsonArray();
		for (ChatTab tab : tabs) {
			JsonObject object = new JsonObject();
			object.addProperty("name", tab.name);
			object.addProperty("filter", tab.filter);
			object.addProperty("regex", tab.regex);
			object.addProperty("exclusive", tab.exclusive);
			array.add(object);
		}
		tabsSetting.setValue(array.toString());
		// Kept in sync so the next getTabs call does not reparse and reset the tabs held in
		// memory.
		lastTabsJson = tabsSetting.getValue();
		Settings.save();
		refreshChat();
	}

	public boolean hasActiveTabs() {
		return this.isActive() && !getTabs().isEmpty();
	}

	/** Prüft, ob eine Nachricht in der gewählten Ansicht angezeigt wird. */
	public boolean passesFilters(String message) {
		// With no tabs, or with the module off, every message is shown.
		if (!hasActiveTabs()) return true;
		if (selectedTab < 0) {
			// "All"-Ansicht: Nachrichten exklusiver Tabs ausblenden
			for (ChatTab tab : tabs) {
				if (tab.exclusive && tab.matches(message)) return false;
			}
			return true;
		} else {
			// hasActiveTabs already ran getTabs, which keeps selectedTab below tabs.size().
			return tabs.get(selectedTab).matches(message);
		}
	}

	/** Zählt für eine neue Nachricht Ungelesene und Versteckte. */
	public void recordMessage(String message) {
		if (!hasActiveTabs()) return;
		boolean caughtByExclusive = false;
		for (int i = 0; i < tabs.size(); i++) {
			ChatTab tab = tabs.get(i);
			if (tab.matches(message)) {
				// One exclusive match is enough to keep the message out of the All view.
				caughtByExclusive |= tab.exclusive;
				// The tab currently being viewed gets no unread count.
				if (i != selectedTab) tab.unreadCount++;
			}
		}
		// Tab gewählt und kein exklusiver Tab hat die Nachricht: für die Alle-Ansicht mitzählen
		if (selectedTab >= 0 && !caughtByExclusive) hiddenCount++;
	}

	/** Wählt einen Tab für die Ansicht (-1 = alle). Löscht Ungelesen-/Versteckt-Zähler. */
	public void selectTab(int index) {
		selectedTab = index;
		if (index < 0) {
			hiddenCount = 0;
		} else {
			tabs.get(index).unreadCount = 0;
		}
		refreshChat();
	}

	/** Lässt den Chat neu filtern. */
	public void refreshChat() {
		if (client.field_1705 != null) {
			((Refreshable) client.field_1705.method_1743()).useless$refresh();
		}
	}

	@Override
	protected void onDisable() {
		// Beim Ausschalten zurück auf alle Nachrichten
		selectedTab = -1;
		refreshChat();
	}
}
