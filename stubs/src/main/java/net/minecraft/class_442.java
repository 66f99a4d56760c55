// Stand-in for Minecraft's TitleScreen (intermediary class_442).
package net.minecraft;

public class class_442 extends class_437 {
    private final boolean doBackgroundFade;

    public class_442() { this(false); }

    public class_442(boolean doBackgroundFade) {
        super(class_2561.method_43471("narrator.screen.title"));
        this.doBackgroundFade = doBackgroundFade;
    }
}
