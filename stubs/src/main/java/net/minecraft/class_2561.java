// Stand-in for Minecraft's Text (intermediary class_2561).
package net.minecraft;

import java.util.Optional;

public interface class_2561 extends com.mojang.brigadier.Message, class_5348 {
    String getString();
    class_2583 method_10866();
    class_7417 method_10851();
    class_5250 method_27661();
    <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 style);

    static class_5250 method_43470(String text) { return new class_5250(new class_5250.Literal(text == null ? "" : text)); }
    static class_5250 method_43471(String key) { return new class_5250(new class_2588(key)); }
    static class_5250 method_43473() { return method_43470(""); }
}
