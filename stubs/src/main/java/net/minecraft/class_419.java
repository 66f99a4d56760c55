// Stand-in for Minecraft's DisconnectedScreen (intermediary class_419).
package net.minecraft;

public class class_419 extends class_437 {
    private final class_437 parent;
    private final class_2561 reason;
    private final class_8667 field_44552 = new class_8667();

    public class_419(class_437 parent, class_2561 title, class_2561 reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }
}
