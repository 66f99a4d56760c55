// Stand-in for Minecraft's Slot (intermediary class_1735): fields hold what is set.
package net.minecraft;

public class class_1735 {
    public Object field_7871;
    public int field_7872, field_7873;

    public int method_34266() { return 0; }
    public class_1799 method_7677() { return class_1799.field_8037; }
}
