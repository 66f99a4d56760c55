// Stand-in for Minecraft's DownloadingTerrainScreen (intermediary class_3928).
package net.minecraft;

public class class_3928 extends class_437 {
    private final class_9678 field_61633;

    public class_3928(class_9678 reason) {
        super(class_2561.method_43471("narrator.loading"));
        this.field_61633 = reason;
    }

    public enum class_9678 {
        field_51489, field_51490, field_51491
    }
}
