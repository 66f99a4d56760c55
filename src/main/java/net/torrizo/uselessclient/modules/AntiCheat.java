/*
 * Detects disallowed mods and tracks per-account penalties. startScan runs runScan on a daemon
 * thread: it loads this account's stored strike state, reads the bundled rule file, and checks
 * every loaded mod except this one by banned id, blocked id, jar hash and jar contents. It then
 * appends the launcher's recent report. Findings collect in two synchronized lists that other
 * threads read at any time, so before scanDone they may see a partial result. applyPenalty and
 * updateState change the volatile ban fields and rewrite this account's entry in the state file.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * Local anti-cheat: checks the installed mods against the rules bundled in anticheat.json and the
 * launcher's report, and keeps the per-account strike state in the config folder.
 */
public final class AntiCheat {
	/**
	 * cheat separates confirmed cheats from suspicions; detail is the player-facing text used by
	 * getBanTitle, while reason describes what matched.
	 */
	public record Violation(String name, String reason, String id, boolean cheat, String detail) {}

	/** Current penalty. type: "warning", "strike", "locked" or anything else for a permanent ban. */
	public record BanState(String type, String modName, int strike, int maxStrikes) {}

	/**
	 * Filled by the scan thread and read from other threads, hence the synchronized wrapper.
	 */
	private static final List<Violation> violations = Collections.synchronizedList(new ArrayList<>());
	private static final List<Violation> launcherReports = Collections.synchronizedList(new ArrayList<>());
	private static volatile boolean scanDone;

	/** Random id created once per launch. */
	public static final String sessionId = UUID.randomUUID().toString();

	/** Current penalty, or null if there is none. */
	private static volatile @Nullable BanState banState;
	/** Set by acknowledge(); lifts the multiplayer lock. */
	private static volatile boolean acknowledged;
	/** Whether this account is permanently banned. */
	private static volatile boolean permanentlyBanned;
	/**
	 * Mirrors the stored strike count; set by loadState and updateState.
	 */
	private static volatile int strikes;
	/** Mod id → SHA-256 of its first jar. */
	private static final Map<String, String> modHashes = new ConcurrentHashMap<>();

	/**
	 * One JSON object for all accounts on this install, keyed by account key, each value holding
	 * "banned" and "strikes".
	 */
	private static final Path statePath =
		FabricLoader.getInstance().getConfigDir().resolve("uselessclient/anticheat-state.json");

	/** True when the mod ships no-cheat-test.txt; the multiplayer lock is then never applied. */
	public static final boolean noCheatTestPresent = FabricLoader
		.getInstance()
		.getModContainer("uselessclient")
		.flatMap((ModContainer mod) -> mod.findPath("assets/uselessclient/no-cheat-test.txt"))
		.map(Files::isRegularFile)
		.orElse(false);

	private AntiCheat() {
	}

	/** Whether the scan found violations (launcher reports not included). */
	public static boolean hasViolations() {
		return !violations.isEmpty();
	}

	/** Snapshot of the violations found by the scan. */
	public static java.util.List<Violation> copyViolations() {
		return java.util.List.copyOf(violations);
	}

	public static boolean isScanDone() {
		return scanDone;
	}

	/** Scan findings plus launcher reports. */
	public static List<Violation> allViolations() {
		List<Violation> all = new ArrayList<>(violations);
		all.addAll(launcherReports);
		return all;
	}

	/** Multiplayer stays locked after the scan found something, until acknowledged or if permanently banned. */
	public static boolean isMultiplayerLocked() {
		// All five conditions must hold. For example, a finished scan that found a blocked mod,
		// not yet acknowledged and not permanently banned, locks; launcher reports count here even
		// though hasViolations ignores them.
		return !noCheatTestPresent && scanDone && !acknowledged && !permanentlyBanned && !allViolations().isEmpty();
	}

	public static void acknowledge() {
		acknowledged = true;
	}

	public static @Nullable BanState getBanState() {
		return banState;
	}

	/** Mod id → SHA-256 of its jar, for every scanned mod. */
	public static Map<String, String> getModHashes() {
		return Map.copyOf(modHashes);
	}

	public static boolean isPermanentlyBanned() {
		return permanentlyBanned;
	}

	public static int getStrikes() {
		return strikes;
	}

	/** Headline: the reason of the first confirmed cheat, else of the first finding. */
	public static String getBanTitle() {
		// A confirmed cheat wins even if a suspicion comes earlier in the list.
		for (Violation v : violations) {
			if (v.cheat()) {
				return v.detail();
			}
		}
		return violations.isEmpty() ? "Banned from Useless Client" : violations.get(0).detail();
	}

	/** Full ban text: headline plus the current penalty. */
	public static String getBanMessage() {
		// Read once into a local so a concurrent applyPenalty cannot swap the state between the
		// type checks below.
		BanState b = banState;
		String punish;
		if (permanentlyBanned) {
			punish = "You are permanently banned from Useless Client.";
		} else if (b == null) {
			punish = "Remove the mod to play online.";
		} else if (b.type().equals("warning")) {
			punish = "This mod counts as a cheat. This is your warning - next time is Strike 1 of " + b.maxStrikes()
				+ ".";
		} else if (b.type().equals("strike")) {
			punish = "Strike " + b.strike()
				+ " of "
				+ b.maxStrikes()
				+ ". At "
				+ b.maxStrikes()
				+ " strikes you lose Useless Client forever.";
		} else {
			punish = "Remove the mod to play online.";
		}
		// A permanent ban with no scan findings gets the fixed headline instead of a mod's text.
		return (permanentlyBanned && violations.isEmpty() ? "Banned from Useless Client" : getBanTitle()) + "\n\n"
			+ punish;
	}

	/** Applies a penalty locally: stores the state and, unless the type is "locked", posts a chat message. */
	public static void applyPenalty(String type, String modName, int strike, int maxStrikes, boolean perm) {
		// The state is stored and saved for every type, including "locked", before the early
		// return that skips the chat message.
		banState = new BanState(type, modName, strike, maxStrikes);
		updateState(perm, strike);
		if (type.equals("locked")) {
			return;
		}
		var mc = net.minecraft.class_310.method_1551();
		String msg;
		switch (type) {
			case "warning" -> msg =
				"§c[Useless Anti-Cheat] §f"
					+ modName
					+ " - this mod counts as a cheat. Warning! Next time: Strike 1/"
					+ maxStrikes;
			case "strike" -> msg =
				"§c[Useless Anti-Cheat] §f" + modName + " - Strike " + strike + "/" + maxStrikes;
			default -> msg = "§4[Useless Anti-Cheat] §fYou are permanently banned from Useless Client.";
		}
		String m = msg;
		// When field_1705 is null the message is dropped; the stored state is kept either way.
		if (mc.field_1705 != null) {
			mc.field_1705.method_1743().method_1812(net.minecraft.class_2561.method_43470(m));
		}
	}

	/** Sets the ban state and saves it. */
	public static void updateState(boolean perm, int s) {
		// Persists at once; a failed save is only logged, so memory and file can diverge.
		permanentlyBanned = perm;
		strikes = s;
		saveState();
	}

	/** Key of the current account in the state file. */
	private static String getAccountKey() {
		return net.minecraft.class_310.method_1551().method_1548().method_44717().toString();
	}

	/**
	 * A missing file or a missing account entry leaves the fields unchanged. If "strikes" is
	 * unreadable, "banned" has already been applied before the exception is logged.
	 */
	private static void loadState() {
		try {
			if (Files.isRegularFile(statePath)) {
				var root = JsonParser.parseString(Files.readString(statePath)).getAsJsonObject();
				if (root.has(getAccountKey())) {
					com.google.gson.JsonObject mine = root.getAsJsonObject(getAccountKey());
					permanentlyBanned = mine.get("banned").getAsBoolean();
					strikes = mine.get("strikes").getAsInt();
				}
			}
		} catch (Exception e) {
			UselessClient.LOGGER.warn("Anti-cheat state unreadable", e);
		}
	}

	/**
	 * Read-modify-write keeps other accounts' entries. If the existing file does not parse as a
	 * JSON object, the exception skips the write entirely.
	 */
	private static void saveState() {
		try {
			var root =
				Files.isRegularFile(statePath) ? JsonParser.parseString(Files.readString(statePath)).getAsJsonObject()
					: new com.google.gson.JsonObject();
			com.google.gson.JsonObject mine = new com.google.gson.JsonObject();
			mine.addProperty("banned", permanentlyBanned);
			mine.addProperty("strikes", strikes);
			root.add(getAccountKey(), mine);
			Files.createDirectories(statePath.getParent());
			Files.writeString(statePath, root.toString());
		} catch (Exception e) {
			UselessClient.LOGGER.warn("Anti-cheat state not saved", e);
		}
	}

	/**
	 * Duplicates collapse. A missing category yields a null array and an exception, which aborts
	 * runScan through its catch.
	 */
	private static Set<String> readStringSet(JsonObject java, String category) {
		Set<String> result = new HashSet<>();
		for (JsonElement moduleName : java.getAsJsonArray(category))
			result.add(moduleName.getAsString());
		return result;
	}

	public static void startScan() {
		Thread thread = new Thread(AntiCheat::runScan, "Useless-AntiCheat");
		thread.setDaemon(true);
		thread.start();
	}

	/** "ModuleAimbot" → "Aimbot": drops a leading Module/Hack and a trailing Module/Hack/Feature/Cheat. */
	private static String stripCheatAffixes(String className) {
		// The leading strip needs an uppercase letter after it, so "ModuleAimbot" → "Aimbot" and
		// "AimbotHack" → "Aimbot". "HackModule" → "Module" → "", and at most one prefix and one
		// suffix are removed.
		return className.replaceFirst("^(Module|Hack)(?=[A-Z])", "").replaceFirst("(Module|Hack|Feature|Cheat)$", "");
	}

	/**
	 * For each mod, checks run in priority order: banned id, then blocked id, then per jar a hash
	 * match and then a content scan. The first two end the mod's checks with continue.
	 */
	static void runScan() {
		loadState();
		try (InputStream in = AntiCheat.class.getResourceAsStream("/assets/uselessclient/anticheat.json")) {
			JsonObject json = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
			Set<String> blockedIds = readStringSet(json, "blockedIds");
			Set<String> strongNames = readStringSet(json, "strongNames");
			Set<String> weakNames = readStringSet(json, "weakNames");
			Set<String> moduleHints = readStringSet(json, "moduleHints");
			List<String> blockedPackages = new ArrayList<>(readStringSet(json, "blockedPackages"));
			var rules = json.getAsJsonObject("rules");
			JsonObject reasons = json.has("reasons") ? json.getAsJsonObject("reasons") : new JsonObject();
			// Hash entries are always indexed; an entry with an empty id matches by hash only.
			Map<String, JsonObject> bannedByHash = new HashMap<>();
			Map<String, JsonObject> bannedById = new HashMap<>();
			if (json.has("bannedMods")) {
				for (JsonElement e : json.getAsJsonArray("bannedMods")) {
					JsonObject m = e.getAsJsonObject();
					bannedByHash.put(m.get("sha256").getAsString(), m);
					if (!m.get("id").getAsString().isEmpty()) {
						bannedById.put(m.get("id").getAsString(), m);
					}
				}
			}
			for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
				String id = mod.getMetadata().getId();
				if (id.equals("uselessclient")) {
					continue;
				}
				String name = mod.getMetadata().getName();
				List<Path> jars = new ArrayList<>();
				// Only PATH origins contribute, and only regular files ending in .jar. Directories
				// or other origins leave jars empty, so the mod gets no hash and no content scan.
				for (Path root : mod.getOrigin().getKind() == ModOrigin.Kind.PATH ? mod.getOrigin().getPaths() : List.<Path>of())
					if (String.valueOf(root).endsWith(".jar") && Files.isRegularFile(root)) {
						jars.add(root);
					}
				Map<Path, String> digests = new HashMap<>();
				for (Path jar : jars)
					digests.put(jar, hashJar(jar));
				if (!jars.isEmpty()) {
					// Only the first jar's hash is recorded; hashJar yields "" for an unreadable
					// jar.
					modHashes.put(id, digests.get(jars.get(0)));
				}
				if (bannedById.containsKey(id)) {
					violations.add(new Violation(name, "not allowed mod \"" + id + "\"", id, true, bannedById.get(id).get("reason").getAsString()));
					continue;
				}
				if (blockedIds.contains(id)) {
					// Falls back to a generic "<name> is not allowed" when the rule file has no
					// reason for this id.
					String reason = reasons.has(id) ? reasons.get(id).getAsString() : name + " is not allowed";
					violations.add(new Violation(name, "blocked mod \"" + id + "\"", id, true, reason));
					continue;
				}
				// A hash match stops checking that mod's remaining jars. Content hits do not stop,
				// so a mod with two flagged jars yields two violations.
				for (Path jar : jars) {
					JsonObject banned = bannedByHash.get(digests.get(jar));
					if (banned != null) {
						violations.add(new Violation(name, "not allowed mod \"" + banned.get("name").getAsString() + "\"", id, true,
							banned.get("reason").getAsString()));
						break;
					}
					String score = scanJarContents(jar, blockedPackages, strongNames, weakNames, moduleHints, rules);
					if (score != null) {
						// Only a blocked-package match in scanJarContents produces this prefix;
						// name-based hits count as suspicions.
						boolean cheat = score.startsWith("cheat client code");
						violations.add(new Violation(name, score, id, cheat, cheat ? "Cheat client" : "Suspected cheat mod"));
					}
				}
			}
			// Skipped when anything above throws, since the exception jumps to the catch.
			loadLauncherReport();
		} catch (Exception e) {
			UselessClient.LOGGER.warn("Anti-cheat scan failed", e);
		} finally {
			// Set in finally so isMultiplayerLocked and isScanDone report completion even after a
			// failed scan.
			scanDone = true;
			if (!violations.isEmpty()) {
				UselessClient.LOGGER.warn("Useless Anti-Cheat: cheats found, multiplayer is locked: {}", violations);
			}
		}
	}

	/** Reads the launcher's report from mods/; a report older than ten minutes is ignored. */
	private static void loadLauncherReport() {
		Path report = FabricLoader.getInstance().getGameDir().resolve("mods/.useless-anticheat.json");
		try {
			if (!Files.isRegularFile(report)) {
				return;
			}
			var json = JsonParser.parseString(Files.readString(report)).getAsJsonObject();
			// "time" is epoch milliseconds. A report written 11 minutes ago gives 660,000 >
			// 600,000 and is ignored; a timestamp in the future gives a negative age and is
			// accepted.
			if (System.currentTimeMillis() - json.get("time").getAsLong() > 10 * 60_000L) {
				return;
			}
			for (var el : json.getAsJsonArray("blocked")) {
				var o = el.getAsJsonObject();
				// "sure" defaults to false, a missing or null modId to "", and a missing kick text
				// to "Cheat mod".
				boolean sure = o.has("sure") && o.get("sure").getAsBoolean();
				String id = o.has("modId") && !o.get("modId").isJsonNull() ? o.get("modId").getAsString() : "";
				String kick = o.has("kick") && !o.get("kick").isJsonNull() ? o.get("kick").getAsString() : "Cheat mod";
				// "file" is required; if it is missing, the exception stops the remaining entries,
				// but earlier ones stay added.
				launcherReports.add(new Violation(o.get("file").getAsString(), "blocked by the launcher", id, sure, kick));
			}
		} catch (Exception e) {
			UselessClient.LOGGER.warn("Anti-cheat: launcher report unreadable", e);
		}
	}

	/**
	 * Streams in 64 KiB chunks. Any failure returns "", which callers store and look up like any
	 * other digest.
	 */
	private static String hashJar(Path jar) {
		try (InputStream in = Files.newInputStream(jar)) {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[1 << 16];
			int n;
			while ((n = in.read(buffer)) > 0)
				digest.update(buffer, 0, n);
			return java.util.HexFormat.of().formatHex(digest.digest());
		} catch (Exception e) {
			return "";
		}
	}

	/** Returns null if the jar looks clean, otherwise a description of what was found. */
	private static String scanJarContents(
		Path jar,
		List<String> blockedPackages,
		Set<String> strongNames,
		Set<String> weakNames,
		Set<String> moduleHints,
		JsonObject rules
	) {
		// Insertion-ordered sets keep distinct names in first-seen order for the message.
		Set<String> strongHits = new LinkedHashSet<>();
		Set<String> weakHits = new LinkedHashSet<>();
		int inModule = 0;
		try (ZipFile zip = new ZipFile(jar.toFile())) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String entry = entries.nextElement().getName();
				if (!entry.endsWith(".class")) {
					continue;
				}
				for (String packageName : blockedPackages)
					if (entry.startsWith(packageName)) {
						// Prefixes are matched against the slash-separated entry path, so a
						// package like "a/b/" must be written with slashes. The first match
						// returns at once as a confirmed cheat.
						return ("cheat client code (" + packageName + ")");
					}
				String[] parts = entry.substring(0, entry.length() - ".class".length()).split("/");
				// Drops the inner-class part after '$' before stripping affixes, e.g.
				// "x/modules/KillAuraModule$1.class" → "KillAuraModule" → "KillAura".
				String className = stripCheatAffixes(parts[parts.length - 1].split("\\$")[0]);
				if (strongNames.contains(className)) {
					strongHits.add(className);
					// inModule adds one per matching class entry whose parent directories include
					// a hint (case-insensitive). Inner classes of the same name count again,
					// though strongHits keeps the name once.
					for (int i = 0; i < parts.length - 1; i++)
						if (moduleHints.contains(parts[i].toLowerCase(Locale.ROOT))) {
							inModule++;
							break;
						}
				} else if (weakNames.contains(className)) {
					weakHits.add(className);
				}
			}
		} catch (Exception e) {
			// A jar that cannot be opened as a zip counts as clean.
			return null;
		}
		// The three rule keys must exist, since this runs outside the try. With thresholds of 2, 3
		// and 4, for example, two strong hits and two weak hits reach the mixed rule: 2 + 2 = 4.
		boolean cheat =
			inModule >= rules.get("strongInModule").getAsInt()
			|| strongHits.size() >= rules.get("strongAnywhere").getAsInt()
			|| strongHits.size() + weakHits.size() >= rules.get("mixed").getAsInt();
		if (!cheat) {
			return null;
		}
		List<String> shown = new ArrayList<>(strongHits);
		shown.addAll(weakHits);
		// Lists at most six names, strong hits before weak ones.
		return "cheat modules: " + String.join(", ", shown.subList(0, Math.min(6, shown.size())));
	}
}
