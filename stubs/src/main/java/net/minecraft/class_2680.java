// Stand-in for Minecraft's BlockState (intermediary class_2680); host constructor (block). No properties or shapes are simulated.
package net.minecraft;

public class class_2680 {
    private static final class_3610 EMPTY_FLUID = new class_3610();
    private final class_2248 block;

    public class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }
    public boolean method_27852(class_2248 other) { return block == other; }
    public boolean method_26215() { return block == class_2246.field_10124; }
    public boolean method_26164(class_6862<class_2248> tag) { return false; }
    public <T, V extends T> class_2680 method_11657(class_2769<T> property, V value) { return this; }
    public class_3620 method_26205(class_1937 world, class_2338 pos) { return block.settings.mapColor; }
    public boolean method_26206(class_1937 world, class_2338 pos, class_2350 side) { return false; }
    public class_265 method_26218(class_1937 world, class_2338 pos) { return new class_265(); }
    public class_265 method_26220(class_1937 world, class_2338 pos) { return new class_265(); }
    public class_3610 method_26227() { return EMPTY_FLUID; }

    @Override public String toString() { return "BlockState{" + block + "}"; }
}
