/*
 * Deletes compressed log files older than a configured number of days from the game's logs folder,
 * once, on the first tick after the module instance is created.
 */
package net.torrizo.uselessclient.modules;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1802;

public class LogCullerModule extends Module {
	private final SliderSetting daysSetting = addDoubleSettingWithTooltip("days", "Delete Logs older than", 7, 1, 90, 1, " days");
	private boolean culled;

	public LogCullerModule() {
		super("culllogs", "Cull Logs", "Automatically remove old log files", () -> class_1802.field_8868, Category.UTILITY);
	}

	@Override
	public boolean isDefaultEnabled() {
		return true;
	}

	@Override
	public void onTick() {
		if (culled) return;
		// Set before the work starts, so a failing run is not retried on later ticks.
		culled = true; // genau einmal beim ersten Tick pro Start aufräumen
		// Days converted to milliseconds; 7 days puts the cutoff 604,800,000 ms before now.
		long cutoff = System.currentTimeMillis() - (long) (daysSetting.getValue().doubleValue() * 86_400_000L);
		Path logDir = FabricLoader.getInstance().getGameDir().resolve("logs");
		try (Stream<Path> files = Files.list(logDir)) {
			// nur gepackte Logs, latest.log bleibt unberührt
			for (Path log : files.filter(file -> file.toString().endsWith(".log.gz")).toList()) {
				// The first IOException, whether from listing or from a single file, abandons the
				// remaining files without any message.
				if (Files.getLastModifiedTime(log).toMillis() < cutoff) Files.deleteIfExists(log);
			}
		} catch (IOException ignored) {

		}
	}
}
