/*
 * Holds a fixed emoji catalog that is built once at class load and serves two lookups over it. The
 * static block registers seven categories through registerCategory. Each call appends an
 * EmojiCategory to the public list and files every shortcode in one shared insertion-ordered map.
 * replaceShortcodes rewrites :name: tokens in text using that map, and findShortcodes scans the
 * map in registration order for prefix completions. All state is filled during class
 * initialization and is only read afterwards.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static emoji catalog: emoji grouped into categories, plus `:shortcode:`
 * replacement and prefix lookup over all shortcodes.
 */
public final class Emoji {

    /** Pattern matching `:shortcode:` notation. */
    private static final Pattern SHORTCODE = Pattern.compile(":([a-z0-9_+\\-]{2,20}):");

    /** An emoji with its shortcode. */
    public record EmojiShortcode(String shortcode, String emoji) {}

    /** A categorized collection of related emojis. */
    public record EmojiCategory(String name, String icon, List<EmojiShortcode> entries) {}

    /**
     * Categories appear in the order they were registered, from Smileys first to Symbols last.
     */
    public static final List<EmojiCategory> categories = new ArrayList<>();
    /**
     * Maps each shortcode to its emoji across all categories. LinkedHashMap keeps registration
     * order, which fixes the order in which findShortcodes returns matches.
     */
    private static final Map<String, String> shortcodes = new LinkedHashMap<>();

    static {
        // Both collections above must be declared before this block. Static initializers run in
        // source order, so registerCategory would otherwise find them null.
        registerCategory("Smileys", "\uD83D\uDE00",
            "grin","\uD83D\uDE00", "smile","\uD83D\uDE04", "joy","\uD83D\uDE02", "rofl","\uD83E\uDD23",
            "wink","\uD83D\uDE09", "blush","\uD83D\uDE0A", "heart_eyes","\uD83D\uDE0D", "kiss","\uD83D\uDE18",
            "yum","\uD83D\uDE0B", "tongue","\uD83D\uDE1B", "cool","\uD83D\uDE0E", "nerd","\uD83E\uDD13",
            "think","\uD83E\uDD14", "neutral","\uD83D\uDE10", "eyeroll","\uD83D\uDE44", "smirk","\uD83D\uDE0F",
            "sleepy","\uD83D\uDE34", "sad","\uD83D\uDE22", "sob","\uD83D\uDE2D", "angry","\uD83D\uDE20",
            "rage","\uD83D\uDE21", "scream","\uD83D\uDE31", "flushed","\uD83D\uDE33", "skull","\uD83D\uDC80",
            "clown","\uD83E\uDD21", "ghost","\uD83D\uDC7B", "alien","\uD83D\uDC7D", "robot","\uD83E\uDD16",
            "poop","\uD83D\uDCA9", "devil","\uD83D\uDE08", "halo","\uD83D\uDE07", "zany","\uD83E\uDD2A",
            "shush","\uD83E\uDD2B", "monocle","\uD83E\uDDD0", "sweat","\uD83D\uDE05", "upside","\uD83D\uDE43",
            "money","\uD83E\uDD11", "hot","\uD83E\uDD75", "cold","\uD83E\uDD76", "party","\uD83E\uDD73"
        );

        registerCategory("Hands", "\uD83D\uDC4D",
            "+1","\uD83D\uDC4D", "-1","\uD83D\uDC4E", "ok","\uD83D\uDC4C", "wave","\uD83D\uDC4B",
            "clap","\uD83D\uDC4F", "pray","\uD83D\uDE4F", "muscle","\uD83D\uDCAA", "fist","\u270A",
            "punch","\uD83D\uDC4A", "v","\u270C", "point_up","\u261D", "point_right","\uD83D\uDC49",
            "point_left","\uD83D\uDC48", "raised","\u270B", "writing","\u270D",
            "eyes","\uD83D\uDC40"
        );

        registerCategory("Hearts", "\u2764",
            "heart","\u2764", "orange_heart","\uD83E\uDDE1", "yellow_heart","\uD83D\uDC9B",
            "green_heart","\uD83D\uDC9A", "blue_heart","\uD83D\uDC99", "purple_heart","\uD83D\uDC9C",
            "black_heart","\uD83D\uDDA4", "broken_heart","\uD83D\uDC94", "sparkling_heart","\uD83D\uDC96",
            "two_hearts","\uD83D\uDC95", "heart_suit","\u2665", "kiss_mark","\uD83D\uDC8B"
        );

        registerCategory("Nature", "\uD83D\uDD25",
            "fire","\uD83D\uDD25", "star","\u2B50", "sparkles","\u2728", "zap","\u26A1",
            "snowflake","\u2744", "sun","\u2600", "cloud","\u2601", "rainbow","\uD83C\uDF08",
            "moon","\uD83C\uDF19", "droplet","\uD83D\uDCA7", "wave_water","\uD83C\uDF0A",
            "tree","\uD83C\uDF32", "rose","\uD83C\uDF39", "sunflower","\uD83C\uDF3B",
            "cat","\uD83D\uDC31", "dog","\uD83D\uDC36", "pig","\uD83D\uDC37", "cow","\uD83D\uDC2E",
            "chicken","\uD83D\uDC14", "creeper","\uD83C\uDF3F", "bee","\uD83D\uDC1D", "snake","\uD83D\uDC0D",
            "dragon","\uD83D\uDC09", "fish","\uD83D\uDC1F"
        );

        registerCategory("Food", "\uD83C\uDF55",
            "apple","\uD83C\uDF4E", "melon","\uD83C\uDF49", "cake","\uD83C\uDF70",
            "cookie","\uD83C\uDF6A", "pizza","\uD83C\uDF55", "burger","\uD83C\uDF54",
            "fries","\uD83C\uDF5F", "bread","\uD83C\uDF5E", "carrot","\uD83E\uDD55",
            "potato","\uD83E\uDD54", "egg","\uD83E\uDD5A", "milk","\uD83E\uDD5B",
            "coffee","\u2615", "beer","\uD83C\uDF7A", "candy","\uD83C\uDF6C", "honey","\uD83C\uDF6F"
        );

        registerCategory("Objects", "\u2694",
            "swords","\u2694", "dagger","\uD83D\uDDE1", "shield","\uD83D\uDEE1",
            "bow_arrow","\uD83C\uDFF9", "pick","\u26CF", "axe","\uD83E\uDE93",
            "bomb","\uD83D\uDCA3", "gem","\uD83D\uDC8E", "crown","\uD83D\uDC51",
            "trophy","\uD83C\uDFC6", "medal","\uD83C\uDFC5", "gift","\uD83C\uDF81",
            "key","\uD83D\uDD11", "lock","\uD83D\uDD12", "bell","\uD83D\uDD14",
            "music","\uD83C\uDFB5", "notes","\uD83C\uDFB6", "game","\uD83C\uDFAE",
            "dice","\uD83C\uDFB2", "target","\uD83C\uDFAF", "rocket","\uD83D\uDE80",
            "hourglass","\u231B", "clock","\u23F0", "skull_bones","\u2620"
        );

        registerCategory("Symbols", "\u2714",
            "check","\u2714", "x","\u2716", "warning","\u26A0", "no","\u26D4",
            "question","\u2753", "exclamation","\u2757", "100","\uD83D\uDCAF",
            "infinity","\u267E", "arrow_right","\u27A1", "arrow_left","\u2B05",
            "arrow_up","\u2B06", "arrow_down","\u2B07", "recycle","\u267B",
            "peace","\u262E", "yin_yang","\u262F", "radioactive","\u2622",
            "plus","\u2795", "minus","\u2796", "copyright","\u00A9", "tm","\u2122",
            "spade","\u2660", "club","\u2663", "diamond","\u2666"
        );
    }

    private static void registerCategory(String name, String icon, String... pairs) {
        List<EmojiShortcode> entries = new ArrayList<>();
        // The arguments alternate shortcode, emoji. The i + 1 bound drops an unpaired trailing
        // argument: with five strings, indices 0-1 and 2-3 become entries and index 4 is ignored.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            EmojiShortcode e = new EmojiShortcode(pairs[i], pairs[i + 1]);
            entries.add(e);
            // If a later category reuses a shortcode, it still lists that shortcode among its own
            // entries. The lookup map, however, keeps the first emoji registered for it.
            shortcodes.putIfAbsent(e.shortcode, e.emoji);
        }
        categories.add(new EmojiCategory(name, icon, entries));
    }

    private Emoji() {}

    /**
     * Replaces every `:shortcode:` in the input with its emoji. Unknown
     * shortcodes are left untouched. Fast-path returns the input unchanged
     * when there's no colon.
     */
    public static String replaceShortcodes(String input) {
        // Every match needs a colon, so text without one skips the regex and the same instance is
        // returned.
        if (input.indexOf(':') < 0) return input;
        Matcher m = SHORTCODE.matcher(input);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            // For example, "gg :fire: :nope:" gets the fire emoji for the first token. :nope: has
            // no entry, so the whole matched text, colons included, is written back unchanged.
            String replacement = shortcodes.get(m.group(1));
            // appendReplacement treats $ and \ as group references and escapes; quoteReplacement
            // makes the chosen text go in literally.
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(replacement != null ? replacement : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * Returns up to {@code max} emoji whose shortcode starts with the given
     * prefix (case-sensitive).
     */
    public static List<EmojiShortcode> findShortcodes(String prefix, int max) {
        List<EmojiShortcode> out = new ArrayList<>();
        for (Map.Entry<String, String> e : shortcodes.entrySet()) {
            // Matches come out in registration order. The size check sits inside the loop, so the
            // whole map is still walked after max hits. An empty prefix matches every key and
            // returns the first max shortcodes, and a max of zero or less gives an empty list.
            if (e.getKey().startsWith(prefix) && out.size() < max) {
                out.add(new EmojiShortcode(e.getKey(), e.getValue()));
            }
        }
        return out;
    }
}
