// Stand-in for Minecraft's ServerInfo (intermediary class_642).
package net.minecraft;

public class class_642 {
    public String field_3752;
    public String field_3761;
    private final class_8678 type;
    private byte[] favicon;

    public class_642(String name, String address, class_8678 type) { this.field_3752 = name; this.field_3761 = address; this.type = type; }

    public byte[] method_49306() { return favicon; }

    public enum class_8678 {
        field_45611
    }
}
