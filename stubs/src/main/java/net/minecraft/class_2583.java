// Stand-in for Minecraft's Style (intermediary class_2583).
package net.minecraft;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null);

    private final Integer color;
    private final Boolean bold, italic, underlined;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;
    private final class_11719 font;

    private class_2583(Integer color, Boolean bold, Boolean italic, Boolean underlined, class_2558 clickEvent, class_2568 hoverEvent, class_11719 font) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined;
        this.clickEvent = clickEvent; this.hoverEvent = hoverEvent; this.font = font;
    }

    public class_2558 method_10970() { return clickEvent; }
    public class_2583 method_36139(int rgb) { return new class_2583(rgb, bold, italic, underlined, clickEvent, hoverEvent, font); }
    /**
     * A null formatting keeps this style unchanged here, whereas Minecraft's withColor with null
     * clears the colour.
     */
    public class_2583 method_10977(class_124 color) { return color == null ? this : new class_2583(color.method_532(), bold, italic, underlined, clickEvent, hoverEvent, font); }
    public class_2583 method_10982(Boolean bold) { return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent, font); }
    public class_2583 method_30938(Boolean underlined) { return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent, font); }
    public class_2583 method_10958(class_2558 clickEvent) { return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent, font); }
    public class_2583 method_10949(class_2568 hoverEvent) { return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent, font); }
    public class_2583 method_27704(class_11719 font) { return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent, font); }

    // Used by MutableText: a formatting sets the colour, or italic for the one modifier the code uses.
    class_2583 withFormatting(class_124 f) {
        return f.method_532() != null ? method_10977(f) : new class_2583(color, bold, Boolean.TRUE, underlined, clickEvent, hoverEvent, font);
    }

    // Unset parts are taken from the parent.
    class_2583 withParent(class_2583 p) {
        if (p == null || p == field_24360) return this;
        return new class_2583(color != null ? color : p.color, bold != null ? bold : p.bold, italic != null ? italic : p.italic,
                underlined != null ? underlined : p.underlined, clickEvent != null ? clickEvent : p.clickEvent,
                hoverEvent != null ? hoverEvent : p.hoverEvent, font != null ? font : p.font);
    }
}
