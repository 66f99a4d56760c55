// Stand-in for Minecraft's PlayerInput (intermediary class_10185): the seven movement flags.
package net.minecraft;

public class class_10185 {
    public static final class_10185 field_54098 = new class_10185(false, false, false, false, false, false, false);
    private final boolean[] flags;

    public class_10185(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean sneak, boolean sprint) {
        this.flags = new boolean[] {forward, backward, left, right, jump, sneak, sprint};
    }
}
