package net.torrizo.uselessclient.modules;

import java.util.Locale;

import net.minecraft.class_310;
import net.torrizo.uselessclient.UselessClient;

import org.lwjgl.glfw.GLFW;

/**
 * Sends native OS notifications (Windows balloon tip, libnotify, macOS osascript) via the platform
 * command-line tools - no native code or dependencies. Suppressed while the Minecraft window is
 * focused; rate-limited to one per 1.5 seconds.
 */
public final class DesktopNotifier {
    private static long lastNotifyTime;

    private DesktopNotifier() {}

    /** @return true while the Minecraft window has keyboard focus. */
    public static boolean isWindowFocused() {
        long window = class_310.method_1551().method_22683().method_4490();
        return GLFW.glfwGetWindowAttrib(window, GLFW.GLFW_FOCUSED) == GLFW.GLFW_TRUE;
    }

    /** Shows a desktop notification unless a suppression rule applies. */
    public static void notify(String title, String body) {
        // The focus check runs first, so nothing is sent while the window is focused. Otherwise at
        // most one notification per 1500 ms.
        if (isWindowFocused() || System.currentTimeMillis() - lastNotifyTime < 1500L) return;
        // The timestamp is taken before the worker starts, so a launch that later fails still uses
        // up the 1.5 s slot.
        lastNotifyTime = System.currentTimeMillis();
        // Strips each section sign with the character after it, e.g. "§aDone" becomes "Done".
        String safeTitle = title.replaceAll("§.", "");
        String safeBody = body.replaceAll("§.", "");
        // A missing property gives "", which matches neither check and falls through to
        // notify-send.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        Thread thread = new Thread(() -> {
            try {
                ProcessBuilder pb;
                if (os.contains("win")) {
                    // The title/body travel as environment variables ($env:UN_TITLE), so
                    // user-controlled text never touches the PowerShell command string.
                    pb = new ProcessBuilder("powershell", "-NoProfile", "-WindowStyle", "Hidden",
                        "-Command", "Add-Type -AssemblyName System.Windows.Forms; "
                            + "$n=New-Object System.Windows.Forms.NotifyIcon; "
                            + "$n.Icon=[System.Drawing.SystemIcons]::Information;$n.Visible=$true; "
                            + "$n.ShowBalloonTip(5000,$env:UN_TITLE,$env:UN_BODY,'Info'); "
                            + "Start-Sleep 6; $n.Dispose()");
                } else if (os.contains("mac")) {
                    // Title and body go in as argv items, not spliced into the script text.
                    pb = new ProcessBuilder("osascript", "-e",
                        "on run argv\ndisplay notification (item 2 of argv) with title "
                            + "(item 1 of argv)\nend run", safeTitle, safeBody);
                } else {
                    pb = new ProcessBuilder("notify-send", "-a", "Minecraft", "-i", "minecraft",
                        safeTitle, safeBody);
                }
                // Set for every platform, but only the PowerShell command reads these variables.
                pb.environment().put("UN_TITLE", safeTitle);
                pb.environment().put("UN_BODY", safeBody);
                pb.redirectErrorStream(true);
                pb.start().waitFor();
            } catch (Exception e) {
                UselessClient.LOGGER.debug("Desktop notification failed: {}", e.toString());
            }
        }, "Useless-Notify");
        // Daemon, so a pending notifier process (the Windows script sleeps 6 s) never holds up JVM
        // exit.
        thread.setDaemon(true);
        thread.start();
    }

}
