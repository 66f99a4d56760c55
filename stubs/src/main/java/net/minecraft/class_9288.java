// Stand-in for Minecraft's ContainerComponent (intermediary class_9288): the stacks it holds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class class_9288 {
    /**
     * Starts empty and nothing here adds to it, so both views below are always empty; the game's
     * component holds the stacks it was built with.
     */
    private final List<class_1799> stacks = new ArrayList<>();

    public Iterable<class_1799> method_59714() { return stacks.stream().filter(s -> !s.method_7960()).toList(); }
    public Stream<class_1799> method_57489() { return stacks.stream(); }
}
