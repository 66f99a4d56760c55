// Stand-in for Minecraft's TextRenderer (intermediary class_327): a plain font, 6 px per char, 9 px high.
package net.minecraft;

import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

    public class_327() {}

    private static String str(Object text) { return text == null ? "" : text instanceof class_5348 v ? v.getString() : text.toString(); }

    public int method_1727(String text) { return text == null ? 0 : text.length() * 6; }
    public int method_30880(class_5481 text) { return str(text).length() * 6; }
    public String method_27523(String text, int width) { return method_27524(text, width, false); }
    public String method_27524(String text, int width, boolean backwards) {
        // The kept length is width / 6, so width 20 keeps 3 chars, where Minecraft measures each
        // glyph.
        int n = Math.max(0, width / 6);
        if (text.length() <= n) return text;
        return backwards ? text.substring(text.length() - n) : text.substring(0, n);
    }
    /** No wrapping: the whole text comes back as one line. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        String s = str(text);
        return List.of(new class_5481() { @Override public String toString() { return s; } });
    }
}
