// Stand-in for Minecraft's PlayerEntity (intermediary class_1657).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_11890 {
    private final class_1661 inventory = new class_1661();
    private final class_1656 abilities = new class_1656();
    private final class_1702 hungerManager = new class_1702();
    private final class_1796 itemCooldownManager = new class_1796();
    public class_1723 field_7498 = new class_1723();

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.uuid = profile.id();
        this.name = profile.name();
        method_5641(0.5, 64.0, 0.5, 0.0F, 0.0F);
    }

    public class_1661 method_31548() { return inventory; }
    public class_1656 method_31549() { return abilities; }
    public class_1702 method_7344() { return hungerManager; }
    public class_1796 method_7357() { return itemCooldownManager; }
    @Override public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.method_5438(inventory.method_67532());
            case field_6171 -> inventory.method_5438(40);
            case field_6166 -> inventory.method_5438(36);
            case field_6172 -> inventory.method_5438(37);
            case field_6174 -> inventory.method_5438(38);
            case field_6169 -> inventory.method_5438(39);
        };
    }
    /**
     * Always reports a fully charged attack, where Minecraft scales by ticks since the last swing.
     */
    public float method_7261(float baseTime) { return 1.0F; }
    public double method_55755() { return 3.0; }
    public boolean method_7325() { return false; }
    public boolean method_68878() { return false; }
    public void method_7353(class_2561 message, boolean overlay) { }
}
