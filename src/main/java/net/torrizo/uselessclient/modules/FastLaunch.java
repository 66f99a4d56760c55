/*
 * Keeps the pending-show flag in a private static field that init resets to false and that the
 * rest of the client reads through isPendingShow.
 */
package net.torrizo.uselessclient.modules;

/**
 * State of a pre-warmed start: while the window is not shown yet, sounds, frames, the web title and
 * the client tick are held back. A normal start shows the window at once, so nothing is pending.
 */
public final class FastLaunch {

    private static boolean pendingShow;

    private FastLaunch() {}

    public static void init() {
        pendingShow = false;
    }

    public static boolean isPendingShow() {
        return pendingShow;
    }
}
