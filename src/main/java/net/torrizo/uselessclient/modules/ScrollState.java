/*
 * Tracks tooltip scroll offsets tied to the currently reported key. onKeyState resets both offsets
 * when the key changes or more than 250 ms have passed since the last call. handleScroll turns
 * wheel input into 12-unit steps, but only while that key was reported within 250 ms and either
 * ctrl is held or the caller said no modifier is needed.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

public final class ScrollState {
    public static int horizontalScroll;
    public static int verticalScroll;
    private static int key;
    private static boolean scrollWithoutModifier;
    private static long lastEventTime;

    private ScrollState() {}

    public static boolean isActive() {
        TooltipsModule tooltips = ModuleManager.getModule(TooltipsModule.class);
        return tooltips != null && tooltips.isActive() && tooltips.scrollableTooltips.getValue();
    }

    public static void onKeyState(int newKey, boolean holdingScrollKey) {
        long now = System.currentTimeMillis();
        if (newKey != key || now - lastEventTime > 250) {
            verticalScroll = 0;
            horizontalScroll = 0;
        }
        key = newKey;
        lastEventTime = now;
        scrollWithoutModifier = holdingScrollKey;
    }

    public static boolean handleScroll(double scrollY) {
        if (!isActive() || System.currentTimeMillis() - lastEventTime > 250) return false;
        long window = class_310.method_1551().method_22683().method_4490();
        boolean ctrlDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
        if (!scrollWithoutModifier && !ctrlDown) return false;
        // Only the sign of scrollY matters: 0.3 and 5.0 both add 12, and 0 adds nothing but still
        // returns true.
        int amount = (int) Math.signum(scrollY) * 12;
        // ctrl + shift scrolls sideways
        if (ctrlDown && GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS) horizontalScroll += amount;
        else verticalScroll += amount;
        return true;
    }
}
