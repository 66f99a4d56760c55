/*
 * Shows any mix of the date, the real clock time and the in-game world time on one centred line.
 * Each part's text and colour go into matching lists, which are joined for sizing and then drawn
 * piece by piece with the right colour. If every part is off, a placeholder is shown.
 */
package net.torrizo.uselessclient.modules;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class TimeHud extends HudModule {
    private final BooleanSetting showTime = addBooleanSetting("show_time", "Show Time", true);
    private final ChoiceSetting timeFormat = (ChoiceSetting) addModeSetting("time_format", "Time Format", "12h", "12h", "24h").visibleWhen(showTime::getValue);
    private final BooleanSetting showSeconds = (BooleanSetting) addBooleanSetting("seconds", "Show Seconds", false).visibleWhen(showTime::getValue);
    private final ChoiceSetting dateFormat = addModeSetting("date_format", "Date Format", "None", "None", "dd.MM.yyyy", "MM/dd/yyyy", "yyyy/MM/dd", "EEE, dd MMM");
    private final ColorSetting timeColor = addColorSetting("time_color", "Time Color", 0xFFFFFFFF);
    private final BooleanSetting showWorldTime = addBooleanSetting("show_world_time", "Show World Time", false);
    private final ChoiceSetting worldFormat = (ChoiceSetting) addModeSetting("world_format", "World Time Format", "Daytime", "Daytime", "Day").visibleWhen(showWorldTime::getValue);
    private final ColorSetting worldTimeColor = (ColorSetting) addColorSetting("world_time_color", "World Time Color", 0xFFFFD43B).visibleWhen(showWorldTime::getValue);

    public TimeHud() {
        super("time", "Time", "Display the current time", () -> class_1802.field_8557, 0.9, 0.01, Category.UTILITY);
    }

    @Override
    public void render(class_332 context, boolean hovered) {
        // texts and colors are parallel lists. Each entry at an index in one matches the same
        // index in the other, and every add below writes to both.
        List<String> texts = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        if (!dateFormat.isSelected("None")) {
            // The chosen setting value is used directly as the pattern. The English locale fixes
            // names such as EEE and MMM.
            texts.add(LocalDateTime.now().format(DateTimeFormatter.ofPattern(dateFormat.getValue(), Locale.ENGLISH)));
            colors.add(timeColor.getColor());
        }
        if (showTime.getValue()) {
            // 12h patterns use hh plus an AM/PM marker, and 24h patterns use HH. Seconds add :ss
            // to either.
            String pattern = timeFormat.isSelected("24h")
                    ? showSeconds.getValue() ? "HH:mm:ss" : "HH:mm"
                    : showSeconds.getValue() ? "hh:mm:ss a" : "hh:mm a";
            texts.add(LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH)));
            colors.add(timeColor.getColor());
        }
        if (showWorldTime.getValue() && client.field_1687 != null) {
            long worldTime = client.field_1687.method_8532();
            if (worldFormat.isSelected("Day")) {
                // 24000 ticks make a day and counting starts at 1, so 50000 ticks gives "Day 3".
                texts.add("Day " + (worldTime / 24000L + 1));
            } else {
                // Tick 0 is 06:00, 1000 ticks per in-game hour
                long shifted = (worldTime + 6000) % 24000;
                texts.add(String.format(Locale.ROOT, "%02d:%02d", shifted / 1000, (shifted % 1000) * 60 / 1000));
            }
            colors.add(worldTimeColor.getColor());
        }
        if (texts.isEmpty()) {
            texts.add("--:--");
            colors.add(timeColor.getColor());
        }

		String joined = String.join("  ", texts);
		int textWidth = client.field_1772.method_1727(joined);
		// Width is text plus 12 px padding, but never below 56 px.
		width = Math.max(56, textWidth + 12);
		height = 18;

		if (backgroundSetting.getValue()) {
			DrawUtil.fillRect(context, 0, 0, width, height, backgroundColorSetting.getColor());
		}

		// Centres the whole joined string. The loop moves x by each piece plus two spaces, which
		// matches the separator used for textWidth.
		int x = (width - textWidth) / 2;
		for (int i = 0; i < texts.size(); i++) {
			context.method_51433(client.field_1772, texts.get(i), x, 5, colors.get(i), textShadowSetting.getValue());
			x += client.field_1772.method_1727(texts.get(i) + "  ");
		}
    }
}
