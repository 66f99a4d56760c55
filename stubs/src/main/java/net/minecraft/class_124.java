// Stand-in for Minecraft's Formatting (intermediary class_124).
package net.minecraft;

/**
 * Stands in only nine formatting constants.
 */
public enum class_124 {
    field_1068(0xFFFFFF), field_1054(0xFFFF55), field_1061(0xFF5555), field_1063(0x555555), field_1065(0xFFAA00),
    field_1075(0x55FFFF), field_1076(0xFF55FF), field_1080(0xAAAAAA), field_1056(null);

    private final Integer colorValue;

    class_124(Integer colorValue) { this.colorValue = colorValue; }

    public Integer method_532() { return colorValue; }
}
