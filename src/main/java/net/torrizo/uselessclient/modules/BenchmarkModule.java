/*
 * Runs a singleplayer FPS benchmark. startBenchmark can be triggered by the button, by the bound
 * key in onTick or by requestStart; it saves and overrides display options. tickActive then passes
 * each frame to recordFrame, which stores frame intervals and turns the player a full 360° across
 * the chosen duration. When time runs out or the buffer fills, finishBenchmark restores the
 * options, computes average, 1% low and 0.1% low FPS, and appends them to a CSV file. The running
 * flag gates all of this, and onTick cancels a run silently once the world check fails.
 */
package net.torrizo.uselessclient.modules;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1802;
import net.minecraft.class_2561;

public class BenchmarkModule extends Module {
	/**
	 * CSV shared by all instances; saveResult creates its parent directories and appends one row
	 * per valid run.
	 */
	private static final Path benchmarkFile = FabricLoader.getInstance().getConfigDir().resolve("uselessclient/benchmarks.csv");
	private final SliderSetting duration = addDoubleSettingWithTooltip("duration", "Duration", 30, 10, 120, 5, " s");
	private final BooleanSetting hideHud = addBooleanSetting("hide_hud", "Hide HUD While Running", true);
	private final MouseBindSetting startKey = addIntSetting("start_key", "Start Benchmark", -1);
	private final ButtonSetting startSetting = addButton("start", "Benchmark (singleplayer)", "Start", this::startBenchmark);

	private boolean running;
	private long startNanos;
	private long lastFrameNanos;
	private float startYaw;
	private boolean previousHideHud;
	private boolean previousVsync;
	private int previousMaxFps;
	private boolean wasBackgrounded;
	/**
	 * Nanosecond intervals between consecutive frames; only the first frameCount entries are
	 * valid, and startBenchmark reallocates the array for each run.
	 */
	private long[] frameTimes = new long[0];
	private int frameCount;

	public BenchmarkModule() {
		super("benchmark", "FPS Benchmark", "Measure average and 1% low FPS with a fixed camera spin", () -> class_1802.field_8557, Category.UTILITY);
	}

	@Override
	public boolean isDefaultEnabled() {
		return true;
	}

	@Override
	public void onTick() {
		if (startKey.consumeClick()) startBenchmark();
		// Weltabbruch mitten im Lauf: Einstellungen still wiederherstellen (keine Statistik)
		if (running && (client.field_1724 == null || client.method_1576() == null)) {
			running = false;
			restoreSettings();
		}
	}

	/** Startet das Benchmark. */
	public void requestStart() {
		startBenchmark();
	}

	private void startBenchmark() {
		// A second start while running is ignored, so the saved previous option values are never
		// overwritten by the benchmark's own values.
		if (running) return;
		if (client.field_1724 == null || client.method_1576() == null) {
			sendChatMessage("§cThe benchmark only runs in a singleplayer world.");
			return;
		}
		client.method_1507(null); // offenen Bildschirm schließen
		// One slot per millisecond of the run, so 30 s gives 30,000 slots; if frames arrive faster
		// than that on average, recordFrame ends the run early when the array is full.
		frameTimes = new long[(int) (duration.getValue().doubleValue() * 1000)]; // Platz für bis zu 1000 FPS im Schnitt
		frameCount = 0;
		startYaw = client.field_1724.method_36454();
		startNanos = System.nanoTime();
		lastFrameNanos = startNanos;
		previousHideHud = client.field_1690.field_1842;
		if (hideHud.getValue()) client.field_1690.field_1842 = true;
		// VSync aus, FPS-Grenze hoch
		previousVsync = client.field_1690.method_42433().method_41753();
		previousMaxFps = client.field_1690.method_42524().method_41753();
		client.field_1690.method_42433().method_41748(false);
		client.field_1690.method_42524().method_41748(260);
		wasBackgrounded = false;
		running = true;
		sendChatMessage("§fBenchmark started (" + duration.getIntValue() + " s). Don't move.");
	}

	/** Wird pro Frame aufgerufen und misst die Frametime, solange das Benchmark läuft. */
	public static void tickActive() {
		BenchmarkModule module = ModuleManager.getModule(BenchmarkModule.class);
		// Does nothing when the module is not registered or no run is active.
		if (module != null && module.running) module.recordFrame();
	}

	private void recordFrame() {
		long now = System.nanoTime();
		// Minecraft drosselt die FPS automatisch, solange das Fenster im Hintergrund ist -
		// solche Messungen sind wertlos, also nur mit Vordergrund-Fenster speichern
		if (!client.method_1569()) wasBackgrounded = true;
		// Equal timestamps would store a zero interval, so that frame is not recorded; the next
		// interval is still measured from now.
		if (now != lastFrameNanos && frameCount < frameTimes.length) {
			frameTimes[frameCount++] = now - lastFrameNanos;
		}
		lastFrameNanos = now;

		// Elapsed fraction of the run; 15 s into a 30 s run gives 0.5, which the yaw line below
		// turns into startYaw + 180°.
		double progress = (now - startNanos) / (duration.getValue().doubleValue() * 1_000_000_000.0);
		if (progress >= 1.0 || frameCount >= frameTimes.length) {
			finishBenchmark();
			return;
		}
		// Fester Umdrehungspfad: 360° über die ganze Dauer, geradeaus geschaut
		client.field_1724.method_36456(startYaw + (float) (360.0 * progress));
		client.field_1724.method_36457(0);
	}

	private void finishBenchmark() {
		// The flag and options are reset before any early return, so runs that are too short or
		// were backgrounded still restore the game state.
		running = false;
		restoreSettings();
		if (frameCount < 10) return;
		if (wasBackgrounded) {
			sendChatMessage("§cThe game window was in the background, Minecraft limits the FPS then. Result not saved, please run it again.");
			return;
		}
		long[] times = Arrays.copyOf(frameTimes, frameCount);
		double totalNanos = 0;
		for (long t : times) totalNanos += t;
		// Frames divided by summed seconds; 3,000 frames over 30 s of frame time give 100 FPS.
		double avgFps = frameCount / (totalNanos / 1_000_000_000.0);

		Arrays.sort(times); // längste Frametimes ans Ende
		double low1 = 1_000_000_000.0 / percentileFrameTime(times, 0.01);
		double low01 = 1_000_000_000.0 / percentileFrameTime(times, 0.001);

		sendChatMessage(String.format("§fAvg §b%.0f FPS§f  ·  1%% low §b%.0f§f  ·  0.1%% low §b%.0f§f  (%d frames, %d chunks)",
				avgFps, low1, low01, frameCount, client.field_1690.method_42503().method_41753()));
		saveResult(avgFps, low1, low01);
	}

	/** Durchschnittliche Frametime (ns) der schlechtesten <fraction> aller Frames. */
	private static double percentileFrameTime(long[] sortedAscending, double fraction) {
		// Number of slowest frames to average: ceil(length * fraction), at least one. With 3,000
		// frames that is 30 for 1% and 3 for 0.1%, and the tail of the ascending array holds
		// exactly those frames.
		int count = Math.max(1, (int) Math.ceil(sortedAscending.length * fraction));
		double sum = 0;
		for (int i = sortedAscending.length - count; i < sortedAscending.length; i++) sum += sortedAscending[i];
		return sum / count;
	}

	private void saveResult(double avgFps, double low1Fps, double low01Fps) {
		try {
			Files.createDirectories(benchmarkFile.getParent());
			boolean newFile = !Files.exists(benchmarkFile);
			// Locale.ROOT keeps the decimal point a dot, so the numbers do not clash with the
			// comma separators; the columns match the header written below.
			String line = String.format(Locale.ROOT, "%s,%.1f,%.1f,%.1f,%d,%d,%d,%s%n",
					LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
					avgFps, low1Fps, low01Fps, frameCount,
					client.field_1690.method_42503().method_41753(),
					FabricLoader.getInstance().getAllMods().size(),
					client.method_22683().method_4489() + "x" + client.method_22683().method_4506());
			// The header is prefixed only when the file did not exist before this write; any
			// failure is reported in chat instead of thrown.
			Files.writeString(benchmarkFile, (newFile ? "time,avg_fps,low1_fps,low01_fps,frames,render_distance,mods,resolution\n" : "") + line,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			sendChatMessage("§7Saved to config/uselessclient/benchmarks.csv");
		} catch (Exception e) {
			sendChatMessage("§cCould not save the benchmark: " + e.getMessage());
		}
	}

	private void restoreSettings() {
		// Mirrors startBenchmark, which only changed field_1842 when hideHud was on.
		if (hideHud.getValue()) client.field_1690.field_1842 = previousHideHud;
		client.field_1690.method_42433().method_41748(previousVsync);
		client.field_1690.method_42524().method_41748(previousMaxFps);
	}

	private void sendChatMessage(String msg) {
		client.field_1705.method_1743().method_1812(class_2561.method_43470("§bUseless§f: " + msg));
	}
}
