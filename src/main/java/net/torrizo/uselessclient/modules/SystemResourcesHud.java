/*
 * Shows process CPU load and JVM heap use as text lines. The CPU reading is refreshed inside
 * render at most once per configured interval and cached in cpuLoad. Memory is read from Runtime
 * on every frame.
 */
package net.torrizo.uselessclient.modules;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class SystemResourcesHud extends HudModule {
    private final BooleanSetting showCpu = addBooleanSetting("cpu", "Show CPU", true);
    private final BooleanSetting showRam = addBooleanSetting("mem", "Show RAM", true);
    private final BooleanSetting ramPercent = (BooleanSetting) addBooleanSetting("ram_percent", "Ram Percent", false).visibleWhen(showRam::getValue);
    /**
     * Interval in seconds between CPU samples, from 0.25 to 5 in steps of 0.25.
     */
    private final SliderSetting updateTime = addDoubleSettingWithTooltip("update", "Update Time", 1, 0.25, 5, 0.25, "s");

    private double cpuLoad;
    /**
     * Wall-clock time of the last CPU sample. It starts at 0, so the first render samples at once.
     */
    private long lastUpdate;

    public SystemResourcesHud() {
        super("system_resources", "System Resources", "Show system resources", () -> class_1802.field_8725, 0.9, 0.16, Category.UTILITY);
    }

    @Override
    public void render(class_332 context, boolean hovered) {
        // The interval is converted to milliseconds, so 0.25 gives at most one sample per 250 ms,
        // however fast frames come.
        if (System.currentTimeMillis() - lastUpdate > updateTime.getValue() * 1000) {
            lastUpdate = System.currentTimeMillis();
            // The load is only available from the com.sun bean. If the bean is another type,
            // cpuLoad keeps its last value.
            if (ManagementFactory.getOperatingSystemMXBean() instanceof OperatingSystemMXBean operatingSystemMXBean) {
                // getCpuLoad returns a negative value when no reading is available, and it is
                // clamped to 0 before scaling to a percentage.
                cpuLoad = Math.max(0, operatingSystemMXBean.getCpuLoad()) * 100;
            }
        }

        List<String> lines = new ArrayList<>();
        if (showCpu.getValue()) {
            lines.add(String.format(Locale.ROOT, "CPU: %.0f%%", cpuLoad));
        }
        if (showRam.getValue()) {
            Runtime runtime = Runtime.getRuntime();
            // Heap in use, converted from bytes to MB by dividing by 1048576.
            long used = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
            // Percent is used over max heap. 512 MB of 2048 gives 25%.
            lines.add(ramPercent.getValue()
                    ? "RAM: " + Math.round(used * 100.0 / (runtime.maxMemory() / 1048576L)) + "%"
                    : "RAM: " + used + " / " + (runtime.maxMemory() / 1048576L) + " MB");
        }
        // A dash keeps the box non-empty when both lines are turned off.
        if (lines.isEmpty()) {
            lines.add("-");
        }
        drawLines(context, lines);
    }
}
