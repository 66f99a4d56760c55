/*
 * Turns a skin PNG into a multipart POST to the skins endpoint, authorised with the current
 * session's access token. The PNG can come from a native file dialog, a file path, the shared
 * library, or another player's public profile. Every route ends in uploadSkin, which checks the
 * PNG header and drives the volatile uploading and status fields. On HTTP 200 it hands the skin to
 * LocalSkinUpdater and puts it at the front of library.json. pendingSkinName carries the display
 * name from the entry point to that success handler, so callers set it before calling uploadSkin.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.UUID;

import net.minecraft.class_310;
import net.torrizo.uselessclient.UselessClient;

/**
 * Builds and uploads a skin from a 64x64 PNG to Mojang's
 * minecraftservices.com API, using the access token of the logged-in
 * account.
 */
public final class SkinManager {
	/**
	 * One shared client, so the 8-second connect timeout applies to every request here; uploadSkin
	 * adds a 20-second timeout for the whole upload.
	 */
	private static final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();
	/**
	 * Volatile because the dialog thread and HttpClient completion threads write these fields
	 * while getStatus and isUploading read them from other threads.
	 */
	private static volatile String status = "";
	private static volatile boolean uploading = false;

	private SkinManager() {}

	/** With {@code -Duselessclient.mojangBase=<url>} every Mojang service host below is that one host. */
	static final String MOJANG_BASE = "uselessclient.mojangBase";

	static String mojangUrl(String realHost, String path) {
		return System.getProperty(MOJANG_BASE, "https://" + realHost) + path;
	}

	/**
	 * Status of the last upload: "" , "uploading", "done",
	 * or an error message.
	 */
	public static String getStatus() {
		return status;
	}

	public static boolean isUploading() {
		return uploading;
	}

	/**
	 * The uselessclient.launcherDir property wins and gives <launcherDir>/skins. Otherwise it
	 * takes the absolute path of field_1697 and uses the skins folder two levels up, so /a/b/c
	 * gives /a/skins. It falls back to a skins subfolder of that path itself when the path has
	 * fewer than two parents.
	 */
	private static java.nio.file.Path getSkinsDirectory() {
		String launcherDir = System.getProperty("uselessclient.launcherDir");
		if (launcherDir != null) return java.nio.file.Path.of(launcherDir, "skins");
		java.nio.file.Path portableLib = net.minecraft.class_310.method_1551().field_1697.toPath().toAbsolutePath();
		if (portableLib.getParent() != null && portableLib.getParent().getParent() != null) {
			return portableLib.getParent().getParent().resolve("skins");
		}
		return portableLib.resolve("skins");
	}

	/**
	 * Shared skin library: entries map directly to the launcher library
	 * JSON, with the PNG inline as a base64 data URL.
	 */
	public static com.google.gson.JsonArray loadLibrary() {
		com.google.gson.JsonArray result = new com.google.gson.JsonArray();
		java.nio.file.Path dir = getSkinsDirectory();
		java.nio.file.Path index = dir.resolve("library.json");
		// A missing index is not an error; the caller just gets an empty library.
		if (!java.nio.file.Files.isRegularFile(index)) return result;
		try {
			com.google.gson.JsonElement root = com.google.gson.JsonParser.parseString(
					java.nio.file.Files.readString(index));
			for (com.google.gson.JsonElement element : root.getAsJsonArray()) {
				com.google.gson.JsonObject skin = element.getAsJsonObject();
				// The entry's file name is resolved against the skins folder and normalized. Names
				// that climb out, such as "../x.png", fail startsWith and are skipped, as are
				// entries whose file is missing.
				java.nio.file.Path file = dir.resolve(skin.get("file").getAsString()).normalize();
				if (!file.startsWith(dir) || !java.nio.file.Files.isRegularFile(file)) continue;
				com.google.gson.JsonObject out = new com.google.gson.JsonObject();
				out.addProperty("id", skin.get("id").getAsString());
				// Entries without a name or variant get "Skin" and "classic"; an entry without
				// "id" throws and ends the loop.
				out.addProperty("name", skin.has("name") ? skin.get("name").getAsString() : "Skin");
				out.addProperty("variant", skin.has("variant") ? skin.get("variant").getAsString() : "classic");
				out.addProperty("data", "data:image/png;base64,"
						+ java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(file)));
				result.add(out);
				// At most 40 entries are returned, and later index entries are not read.
				if (result.size() >= 40) break;
			}
		} catch (Exception e) {
			UselessClient.LOGGER.warn("Skin library unreadable", e);
		}
		return result;
	}

	/**
	 * Applies a library skin by its id; the upload itself is asynchronous.
	 */
	public static void applyLibrarySkin(String id, String variant) {
		// Rebuilds the whole library, including base64 for every PNG, just to find one id; the
		// first matching entry wins.
		for (com.google.gson.JsonElement element : loadLibrary()) {
			com.google.gson.JsonObject skin = element.getAsJsonObject();
			if (skin.get("id").getAsString().equals(id)) {
				String data = skin.get("data").getAsString();
				// Drops everything up to the first comma, which is the "data:image/png;base64,"
				// prefix added by loadLibrary.
				byte[] png = java.util.Base64.getDecoder().decode(data.substring(data.indexOf(',') + 1));
				pendingSkinName = skin.get("name").getAsString();
				uploadSkin(png, variant);
				return;
			}
		}
		// An unknown id only sets the status; no request is made.
		status = "Skin not found";
	}

	/**
	 * Opens the native file dialog on a background thread and uploads
	 * the chosen PNG.
	 */
	public static void openSkinDialog(String variant) {
		// Only a cheap early exit; the user may take a while in the dialog, so uploadSkin checks
		// uploading again.
		if (uploading) return;
		Thread dialogThread = new Thread(() -> {
			// The MemoryStack frame owns the UTF-8 "*.png" pattern and frees it when the try block
			// closes, after the blocking dialog call has returned.
			try (org.lwjgl.system.MemoryStack stack = org.lwjgl.system.MemoryStack.stackPush()) {
				org.lwjgl.PointerBuffer filter = stack.mallocPointer(1);
				filter.put(stack.UTF8("*.png"));
				// flip sets the buffer limit to the one pointer written, so the dialog receives
				// exactly one filter pattern.
				filter.flip();
				String picked = org.lwjgl.util.tinyfd.TinyFileDialogs.tinyfd_openFileDialog(
						"Choose a Minecraft skin (64x64 PNG)", System.getProperty("user.home") + "/",
						filter, "PNG skin", false);
				// A null result means the dialog was cancelled, which leaves the status untouched.
				if (picked != null) {
					applyFromFile(java.nio.file.Path.of(picked), variant);
				}
			} catch (Throwable t) {
				// No file dialog: tell the player how to drop the PNG instead
				status = "File dialog not available - drag the PNG onto the menu instead";
			}
		}, "Useless skin picker");
		// A daemon thread, so an open dialog does not keep the JVM alive on exit.
		dialogThread.setDaemon(true);
		dialogThread.start();
	}

	/**
	 * Fetches a player's current skin from the public Mojang endpoints
	 * and uploads it to the logged-in account.
	 */
	public static void uploadByPlayerName(String playerName, String variant) {
		// Only 2 to 16 letters, digits or underscores are accepted, which also keeps the name from
		// altering the URL path. While an upload runs, the existing status is left as it is.
		if (uploading || !playerName.matches("[A-Za-z0-9_]{2,16}")) {
			status = uploading ? status : "Invalid player name";
			return;
		}
		// The lookup chain sets uploading itself so other entry points refuse to start meanwhile.
		// The chain clears it before calling uploadSkin, whose own guard would otherwise drop the
		// upload.
		uploading = true;
		status = "uploading";
		// Three requests run in sequence: name to UUID, UUID to session profile with a base64
		// textures property, and texture URL to PNG bytes.
		httpClient.sendAsync(
				HttpRequest.newBuilder(URI.create(
						mojangUrl("api.mojang.com", "/users/profiles/minecraft/" + playerName))).GET().build(),
				HttpResponse.BodyHandlers.ofString())
			.thenCompose(response -> {
				// Throwing inside thenCompose fails the stage; whenComplete then receives it
				// wrapped in a CompletionException, which is why the cause is unwrapped later.
				if (response.statusCode() != 200) {
					throw new IllegalStateException("Player " + playerName + " not found");
				}
				String uuid = JsonParser.parseString(response.body()).getAsJsonObject().get("id").getAsString();
				return httpClient.sendAsync(
						HttpRequest.newBuilder(URI.create(
								mojangUrl("sessionserver.mojang.com", "/session/minecraft/profile/" + uuid))).GET().build(),
						HttpResponse.BodyHandlers.ofString());
			})
			.thenCompose(response -> {
				com.google.gson.JsonArray properties = JsonParser.parseString(response.body())
						.getAsJsonObject().getAsJsonArray("properties");
				// Only the first profile property is decoded; it is expected to hold the base64
				// JSON with the "textures" object.
				String base64 = properties.get(0).getAsJsonObject().get("value").getAsString();
				com.google.gson.JsonObject textures = JsonParser.parseString(
						new String(Base64.getDecoder().decode(base64))).getAsJsonObject()
						.getAsJsonObject("textures");
				if (!textures.has("SKIN")) {
					throw new IllegalStateException(playerName + " uses the default skin");
				}
				// Forces https on the textures host and then requires it, so no image is fetched
				// from any other host.
				String skinUrl = textures.getAsJsonObject("SKIN").get("url").getAsString()
						.replace("http://textures.minecraft.net/", "https://textures.minecraft.net/");
				// With the base-URL property set, the required prefix becomes that base, so only
				// texture URLs already pointing at it pass.
				if (!skinUrl.startsWith(mojangUrl("textures.minecraft.net", "/"))) {
					throw new IllegalStateException("unexpected skin host");
				}
				// The body is passed on as raw bytes; uploadSkin's PNG check rejects anything that
				// is not an image of the right size.
				return httpClient.sendAsync(
						HttpRequest.newBuilder(URI.create(skinUrl)).GET().build(),
						HttpResponse.BodyHandlers.ofByteArray());
			})
			.whenComplete((response, error) -> {
				// Cleared before anything else so that uploadSkin's guard lets the fetched skin
				// through.
				uploading = false;
				if (error != null) {
					// Messages from IllegalStateException, such as "Player x not found", are shown
					// as they are; any other failure becomes the generic connection message.
					Throwable cause = error.getCause() != null ? error.getCause() : error;
					status = cause instanceof IllegalStateException
							? cause.getMessage() : "No connection to Minecraft services";
					return;
				}
				pendingSkinName = playerName;
				uploadSkin(response.body(), variant);
			});
	}

	/** Name of the skin that goes into the library when the upload succeeds. */
	private static volatile String pendingSkinName = "";

	/** Set when a skin was saved to the library. */
	public static volatile boolean libraryChanged = false;

	/** Reads the skin file and uploads it. */
	public static void applyFromFile(java.nio.file.Path path, String variant) {
		try {
			// Strips a case-insensitive .png suffix: "Cool Skin.PNG" becomes "Cool Skin".
			pendingSkinName = path.getFileName().toString().replaceAll("(?i)\\.png$", "");
			uploadSkin(Files.readAllBytes(path), variant);
		} catch (Exception e) {
			status = "Could not read " + path.getFileName();
		}
	}

	/**
	 * Validates the PNG, sets uploading and status, and builds the multipart body by hand. It then
	 * posts it asynchronously and maps the HTTP result to a status message.
	 */
	public static void uploadSkin(byte[] png, String requestedVariant) {
		if (uploading) return;
		String validation = validateSkin(png);
		if (validation != null) {
			status = validation;
			return;
		}
		// Anything other than exactly "slim", including null, is sent as "classic".
		String variant = "slim".equals(requestedVariant) ? "slim" : "classic";
		uploading = true;
		status = "uploading";

		// The boundary is the prefix plus 32 random hex digits, so it is very unlikely to appear
		// inside the PNG bytes.
		String boundary = "----useless" + UUID.randomUUID().toString().replace("-", "");
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		// The variant part is written first, then the file part headers and raw PNG bytes. Each
		// part is framed with CRLF, and the closing boundary ends with "--".
		body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"variant\"\r\n\r\n"
				+ variant + "\r\n").getBytes(StandardCharsets.UTF_8));
		body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; "
				+ "filename=\"skin.png\"\r\nContent-Type: image/png\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		body.writeBytes(png);
		body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

		// The bearer token is read from the session at the moment of the call.
		HttpRequest request = HttpRequest.newBuilder(
				URI.create(mojangUrl("api.minecraftservices.com", "/minecraft/profile/skins")))
				.timeout(Duration.ofSeconds(20))
				.header("Authorization", "Bearer " + class_310.method_1551().method_1548().method_1674())
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))
				.build();
		// The callback runs on an HttpClient thread, hence the volatile fields.
		httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
			uploading = false;
			if (error != null) {
				status = "No connection to Minecraft services";
			} else if (response.statusCode() == 200) {
				status = "done";
				LocalSkinUpdater.storeSkin(png, variant.equals("slim"));
				// An empty pending name is stored as "Skin". The name is cleared only on success;
				// after a failure it stays until the next entry point overwrites it.
				saveToLibrary(png, pendingSkinName.isEmpty() ? "Skin" : pendingSkinName, variant);
				pendingSkinName = "";
			} else if (response.statusCode() == 401) {
				status = "Login expired - restart the game from the launcher";
			} else if (response.statusCode() == 429) {
				status = "Too many skin changes - wait a minute";
			} else {
				status = "Mojang refused the skin (HTTP " + response.statusCode() + ")";
			}
		});
	}

	/** New uploads land at the top of the launcher's shared skin library. */
	private static synchronized void saveToLibrary(byte[] png, String name, String variant) {
		try {
			java.nio.file.Path dir = getSkinsDirectory();
			java.nio.file.Files.createDirectories(dir);
			byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(png);
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, 40 characters in all, of which 16
			// are kept.
			for (byte b : digest) hex.append(String.format("%02x", b));
			String id = hex.substring(0, 16);
			java.nio.file.Files.write(dir.resolve(id + ".png"), png);

			java.nio.file.Path index = dir.resolve("library.json");
			com.google.gson.JsonArray skins = java.nio.file.Files.isRegularFile(index)
					? JsonParser.parseString(java.nio.file.Files.readString(index)).getAsJsonArray()
					: new com.google.gson.JsonArray();
			com.google.gson.JsonArray updated = new com.google.gson.JsonArray();
			com.google.gson.JsonObject entry = new com.google.gson.JsonObject();
			entry.addProperty("id", id);
			// Names longer than 32 characters are cut to their first 32.
			entry.addProperty("name", name.length() > 32 ? name.substring(0, 32) : name);
			entry.addProperty("variant", variant);
			entry.addProperty("file", id + ".png");
			entry.addProperty("added", System.currentTimeMillis());
			updated.add(entry);
			// Older entries follow the new one, minus any with the same id, so an image is never
			// listed twice.
			for (com.google.gson.JsonElement element : skins) {
				if (!element.getAsJsonObject().get("id").getAsString().equals(id)) updated.add(element);
			}
			java.nio.file.Files.writeString(index, updated.toString());
			// Raised for other code to poll; nothing here resets it.
			libraryChanged = true;
		} catch (Exception e) {
			UselessClient.LOGGER.warn("Could not save skin to the launcher library", e);
		}
	}

	/**
	 * Returns null for an acceptable skin, otherwise the message to show.
	 */
	private static String validateSkin(byte[] png) {
		// Needs 24 bytes: the 8-byte PNG signature plus the IHDR chunk length and type (8 bytes)
		// and width and height (8 bytes). Only the first four signature bytes are compared.
		if (png.length < 24 || (png[0] & 0xFF) != 0x89 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
			return "That is not a PNG image";
		}
		// Width and height are big-endian ints at offsets 16 and 20; bytes 00 00 00 40 give 64.
		int width = ((png[16] & 0xFF) << 24) | ((png[17] & 0xFF) << 16) | ((png[18] & 0xFF) << 8) | (png[19] & 0xFF);
		int height = ((png[20] & 0xFF) << 24) | ((png[21] & 0xFF) << 16) | ((png[22] & 0xFF) << 8) | (png[23] & 0xFF);
		// 64x32 is the legacy skin format, still accepted
		if (width != 64 || (height != 64 && height != 32)) {
			return "A skin must be 64x64 pixels (this one is " + width + "x" + height + ")";
		}
		return null;
	}
}
