// Stand-in for Minecraft's ClickEvent (intermediary class_2558).
package net.minecraft;

import java.io.File;
import java.net.URI;

public interface class_2558 {
    record class_10606(String comp_3503) implements class_2558 {}
    record class_10607(File file) implements class_2558 {}
    record class_10608(URI uri) implements class_2558 {}
}
