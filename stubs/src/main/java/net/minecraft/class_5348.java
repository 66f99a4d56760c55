// Stand-in for Minecraft's StringVisitable (intermediary class_5348).
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    // The plain text (as Text.getString gives it); lets the TextRenderer stand-in read any StringVisitable.
    String getString();

    static class_5348 method_29430(String text) {
        return new class_5348() { public String getString() { return text; } public String toString() { return text; } };
    }

    // StyledVisitor: gets each part's style and string; a non-empty result stops the walk.
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
