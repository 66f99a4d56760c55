// Stand-in for Minecraft's SplashOverlay (intermediary class_425).
package net.minecraft;

public class class_425 extends class_4071 {
    /**
     * Draws nothing, whereas Minecraft's SplashOverlay draws the loading screen.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}
}
