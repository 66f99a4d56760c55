// Stand-in for the AI behind the Useless Network relay's assistant: matches the request's words against the modules and settings the client lists.
package standin.relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Assistant {
    /** A module line of the prompt: {@code id | name | on/off | description}. */
    private static final Pattern MODULE = Pattern.compile("(?m)^([\\w-]+) \\| (.+?) \\| (?:on|off) \\| ");
    /** A setting line: {@code module.key type=value [range=a..b] [options=a,b]  (label)}. */
    private static final Pattern SETTING = Pattern.compile(
            "(?m)^([\\w-]+)\\.(\\w+) (bool|number|mode|color)=(.*?)(?: range=\\S+)?(?: options=(.*?))?(?:\\s+\\((.*)\\))?$");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:[.,]\\d+)?");
    private static final Pattern HEX = Pattern.compile("#([0-9a-fA-F]{6})\\b");
    private static final Map<String, String> COLORS = Map.ofEntries(
            Map.entry("red", "FF0000"), Map.entry("green", "00FF00"), Map.entry("blue", "0000FF"), Map.entry("yellow", "FFFF00"),
            Map.entry("white", "FFFFFF"), Map.entry("black", "000000"), Map.entry("orange", "FF8000"), Map.entry("purple", "8000FF"),
            Map.entry("pink", "FF69B4"), Map.entry("cyan", "00FFFF"), Map.entry("gray", "808080"), Map.entry("grey", "808080"));
    private static final Set<String> ON = Set.of("on", "enable", "show", "activate");
    private static final Set<String> OFF = Set.of("off", "disable", "hide", "deactivate", "aus");

    private Assistant() {}

    /**
     * Puts into {@code reply} the action that fits {@code message} best, with a sentence saying it: a setting of the prompt
     * whose words the message names and whose kind of value it holds (on/off, a number, a colour, one of its options), or a
     * module to turn on or off. A module wins a tie. Without a match the reply says so.
     */
    static void answer(String message, String prompt, JsonObject reply) {
        String lower = message.toLowerCase(Locale.ROOT);
        List<String> words = Arrays.asList(lower.split("[^\\p{L}0-9]+"));
        Boolean on = words.stream().anyMatch(ON::contains) ? Boolean.TRUE : words.stream().anyMatch(OFF::contains) ? Boolean.FALSE : null;
        Matcher hex = HEX.matcher(message), number = NUMBER.matcher(message);
        String color = hex.find() ? hex.group(1).toUpperCase(Locale.ROOT) : words.stream().map(COLORS::get).filter(c -> c != null).findFirst().orElse(null);
        String amount = number.find() ? number.group().replace(',', '.') : null;
        Set<String> topic = new HashSet<>();
        words.stream().filter(w -> w.length() >= 3 && !COLORS.containsKey(w) && !ON.contains(w) && !OFF.contains(w)).forEach(topic::add);

        Map<String, String> names = new HashMap<>();
        JsonObject best = null;
        double bestScore = 0;
        String said = null;
        for (Matcher m = MODULE.matcher(prompt); m.find(); ) {
            names.put(m.group(1), m.group(2));
            double score = score(topic, m.group(1) + " " + m.group(2));
            if (on != null && score > bestScore) {
                best = action(on ? "enable" : "disable", m.group(1), null, null);
                bestScore = score;
                said = "Turned " + m.group(2) + (on ? " on." : " off.");
            }
        }
        for (Matcher m = SETTING.matcher(prompt); m.find(); ) {
            String value = switch (m.group(3)) {
                case "bool" -> on == null ? null : on.toString();
                case "number" -> amount;
                case "color" -> color == null ? null : "#" + color;
                default -> m.group(5) == null ? null : Arrays.stream(m.group(5).split(","))
                        .filter(option -> (" " + String.join(" ", words) + " ").contains(" " + option.toLowerCase(Locale.ROOT) + " ")).findFirst().orElse(null);
            };
            String module = names.getOrDefault(m.group(1), m.group(1));
            String label = m.group(6) == null ? m.group(2) : m.group(6);
            double score = score(topic, m.group(1) + " " + module + " " + m.group(2) + " " + label);
            if (value != null && score > bestScore) {
                best = action("set", m.group(1), m.group(2), value);
                bestScore = score;
                said = "Set " + module + " \u2192 " + label + " to " + value + ".";
            }
        }
        JsonArray actions = new JsonArray();
        if (best != null) actions.add(best);
        reply.addProperty("reply", said != null ? said : "I found no module or setting for that.");
        reply.add("actions", actions);
    }

    /** The share of the thing's words that the message's topic words name. */
    private static double score(Set<String> topic, String thing) {
        Set<String> own = new HashSet<>(Arrays.asList(thing.toLowerCase(Locale.ROOT).split("[^\\p{L}0-9]+")));
        own.remove("");
        return own.stream().filter(topic::contains).count() / (double) Math.max(1, own.size());
    }

    private static JsonObject action(String op, String module, String setting, String value) {
        JsonObject action = new JsonObject();
        action.addProperty("op", op);
        action.addProperty("module", module);
        if (setting != null) {
            action.addProperty("setting", setting);
            action.addProperty("value", value);
        }
        return action;
    }
}
