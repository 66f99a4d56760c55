// Stand-in for Minecraft's ProgressScreen (intermediary class_435).
package net.minecraft;

public class class_435 extends class_437 {
    private final boolean closeAfterFinished;

    public class_435(boolean closeAfterFinished) {
        super(class_2561.method_43473());
        this.closeAfterFinished = closeAfterFinished;
    }
}
