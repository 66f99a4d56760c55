// Stand-in for Minecraft's MutableText (intermediary class_5250).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    record Literal(String text) implements class_7417 {}

    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(class_7417 content) { this.content = content; }

    /**
     * Translatable content gives its key rather than translated text as in Minecraft, and any
     * other content gives an empty string.
     */
    private String ownString() { return content instanceof class_2588 t ? t.method_11022() : content instanceof Literal l ? l.text() : ""; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(ownString());
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }
    @Override public class_2583 method_10866() { return style; }
    @Override public class_7417 method_10851() { return content; }
    @Override public class_5250 method_27661() { class_5250 c = new class_5250(content); c.style = style; c.siblings.addAll(siblings); return c; }
    @Override public <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 parent) {
        class_2583 own = style.withParent(parent);
        Optional<T> r = visitor.accept(own, ownString());
        for (int i = 0; r.isEmpty() && i < siblings.size(); i++) r = siblings.get(i).method_27658(visitor, own);
        return r;
    }

    public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }
    public class_5250 method_27693(String text) { return method_10852(class_2561.method_43470(text)); }
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) { style = styleUpdater.apply(style); return this; }
    public class_5250 method_27692(class_124 formatting) { style = style.withFormatting(formatting); return this; }
    public class_5250 method_27695(class_124... formattings) { for (class_124 f : formattings) method_27692(f); return this; }
    public class_5250 method_27696(class_2583 styleOverride) { style = styleOverride.withParent(style); return this; }

    @Override public String toString() { return getString(); }
}
