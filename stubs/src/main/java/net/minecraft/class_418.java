// Stand-in for Minecraft's DeathScreen (intermediary class_418).
package net.minecraft;

public class class_418 extends class_437 {
    private final boolean isHardcore;

    public class_418(class_2561 message, boolean isHardcore) {
        super(message);
        this.isHardcore = isHardcore;
    }
}
