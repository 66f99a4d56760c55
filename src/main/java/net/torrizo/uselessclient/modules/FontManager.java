/*
 * Builds or fetches resource packs and switches them on or off through setPacks, the only place
 * that edits the enabled pack list, orders it, saves it and reloads. Font, glint and tweak packs
 * are written as folders by writePack plus write, editImage or editHeldModel. PvP presets are zip
 * files fetched by download on a background task and switched on in a callback passed to
 * client.execute. statusText and busy are shared with the screens, and while busy is set, preset
 * and tweak changes are dropped. Pack ids are "file/" plus the folder or zip name, so each name is
 * also its pack's identity.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_155;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * Runtime resource packs: the smooth font, the glint color, PvP pack presets (downloaded from
 * Modrinth on first use) and single tweaks built from the game's own assets. Each one is a pack in
 * resourcepacks/ switched on or off in the game's pack list, followed by a resource reload.
 */
public final class FontManager {
    /** A PvP pack mode; presets are identified by name. An empty search means no pack (vanilla). */
    public record PvpPreset(String name, String description, class_1792 icon, String search) {
        /**
         * Both accessors return the name, so a preset's name is also its id and its status text.
         */
        public String id() { return name; }
        public String getName() { return name; }
    }

    /**
     * id chooses the edit in toggleTweak and identifies the tweak to callers, while name becomes
     * part of the pack folder name and the status text.
     */
    public record PvpTweak(String id, String name, String description, String label) {}

    /** Modrinth's API; {@code -Duselessclient.modrinthBase=<url>} puts another host in place of its own. */
    static final String MODRINTH_BASE = "uselessclient.modrinthBase";
    /**
     * These prefixes are part of the pack ids: setPacks moves every "file/Useless " pack except
     * those with PRESET_PREFIX above the rest, so any new pack name has to keep them.
     */
    private static final String PRESET_PREFIX = "Useless PvP - ";
    private static final String TWEAK_PREFIX = "Useless Tweak - ";
    private static final String FONT_PACK = "Useless Font";
    private static final String GLINT_PACK = "Useless Glint";
    /**
     * Only the RGB bits are used; the glint edit keeps each texel's own alpha. Any name not in
     * this map turns the glint pack off.
     */
    private static final Map<String, Integer> glintColors = Map.of("Red", 0xFF3030, "Blue", 0x3366FF,
            "Green", 0x33FF55, "Gold", 0xFFC233, "White", 0xFFFFFF, "Pink", 0xFF66CC);

    /**
     * Order matters: selectedPresetId keeps the last preset in this list whose pack is on.
     * "Vanilla" has an empty search, so applying it only removes preset packs.
     */
    public static final List<PvpPreset> presets = List.of(
            new PvpPreset("Crystal PvP", "Clear crystals and totems for crystal fights", class_1802.field_8288, "crystal pvp"),
            new PvpPreset("Sword PvP", "Short swords and a clean look for duels", class_1802.field_8802, "sword pvp"),
            new PvpPreset("Mace PvP", "Readable maces and wind charges", class_1802.field_49814, "mace pvp"),
            new PvpPreset("SMP", "A light vanilla-style pack for survival servers", class_1802.field_8106, "smp pvp"),
            new PvpPreset("Bedwars", "Bright beds and wool for Bedwars", class_1802.field_8255, "bedwars"),
            new PvpPreset("Vanilla", "The game's own textures, no PvP pack", class_1802.field_8892, ""));
    /**
     * toggleTweak switches on these ids: low_fire and low_shield have their own edits, and every
     * other id gets the totem edit.
     */
    public static final List<PvpTweak> tweaks = List.of(
            new PvpTweak("low_fire", "Low Fire", "Fire on your screen sits lower", "Low Fire"),
            new PvpTweak("low_shield", "Low Shield", "A raised shield covers less of the screen", "Low Shield"),
            new PvpTweak("small_totem", "Small Totem", "A smaller totem in your hand", "Small Totem"));

    /** Last status, shown by the PvP pack screens and in chat after a pack cycle. */
    public static volatile String statusText = "";
    /** Set while a pack downloads; preset and tweak actions are ignored meanwhile. */
    public static volatile boolean busy;

    private FontManager() {
    }

    /** Removes downloads that a previous session left unfinished. */
    public static void init() {
        // Cleared so a status line from before this call is not shown again.
        statusText = "";
        // A missing resourcepacks folder throws here and is ignored, and any other I/O failure
        // during listing or deleting also ends the cleanup quietly.
        try (var files = Files.list(FabricLoader.getInstance().getGameDir().resolve("resourcepacks"))) {
            // download renames a .part file to the final zip only after a 200 answer, so any .part
            // left at this point is incomplete.
            for (Path p : (Iterable<Path>) files::iterator) if (p.toString().endsWith(".part")) Files.deleteIfExists(p);
        } catch (IOException ignored) {
            // no pack folder yet
        }
    }

    /**
     * Builds ids as "file/" plus the folder or zip name, for example "file/Useless Font".
     */
    private static String packId(String packName) {
        return "file/" + packName;
    }

    /**
     * Example: "Sword PvP" gives "file/Useless PvP - Sword PvP.zip", which matches the file name
     * applyPreset downloads to.
     */
    private static String presetPackId(PvpPreset preset) {
        return packId(PRESET_PREFIX + preset.name() + ".zip");
    }

    /**
     * Returns the manager's list as it stands now, so every caller sees the current state rather
     * than a saved copy.
     */
    private static Collection<String> enabledIds() {
        return class_310.method_1551().method_1520().method_29210();
    }

    /** Takes the given packs off, puts one on top, saves the list and reloads when it changed. */
    private static void setPacks(Collection<String> remove, @Nullable String add) {
        class_310 client = class_310.method_1551();
        class_3283 manager = client.method_1520();
        manager.method_14445();
        // before is kept untouched so the edited ids can be compared with it afterwards and a
        // no-op change detected.
        List<String> before = new ArrayList<>(manager.method_29210());
        List<String> ids = new ArrayList<>(before);
        // Ids in remove that are not on are simply ignored, so callers can pass every preset id at
        // once.
        ids.removeAll(remove);
        // Removing and then adding moves a pack that is already on to the end instead of listing
        // it twice.
        if (add != null) {
            ids.remove(add);
            ids.add(add);
        }
        // Font, glint and tweak packs stay above the PvP pack so their few files win.
        ids.sort(Comparator.comparing(id -> id.startsWith("file/Useless ") && !id.startsWith(packId(PRESET_PREFIX))));
        // The sort above orders false keys before true ones, and List.sort is stable, so other
        // packs and the PvP preset keep their order at the front while font, glint and tweak packs
        // move to the end in their existing order. If that leaves the list as it was, nothing is
        // saved.
        if (ids.equals(before)) {
            // A rewritten font or glint pack that is already on still needs a reload to show.
            if (packId(FONT_PACK).equals(add) || packId(GLINT_PACK).equals(add)) client.method_1521();
            return;
        }
        // The new list goes to the manager first, then into field_1690, which is saved by
        // method_1640, and method_1521 comes last so it works from the new list.
        manager.method_14447(ids);
        client.field_1690.method_49598(manager);
        client.field_1690.method_1640();
        client.method_1521();
    }

    private static Path writePack(String name, String description) throws IOException {
        // Writes into a folder named after the pack inside the method_1479 directory. An existing
        // folder is reused and files are overwritten one at a time, so files from an earlier write
        // that are not written again stay in place.
        Path dir = class_310.method_1551().method_1479().resolve(name);
        Files.createDirectories(dir);
        // One format number read from the game through class_155 is written as pack_format,
        // min_format and max_format alike.
        int format = class_155.method_16673().method_70592(class_3264.field_14188).comp_4416();
        // description is inserted into the JSON without escaping, so it must not contain quotes or
        // backslashes.
        Files.writeString(dir.resolve("pack.mcmeta"), "{\"pack\":{\"description\":\"" + description
                + "\",\"pack_format\":" + format + ",\"min_format\":" + format + ",\"max_format\":" + format + "}}");
        return dir;
    }

    /**
     * path is relative to assets/minecraft, for example "font/default.json"; missing folders are
     * created and an existing file is replaced.
     */
    private static void write(Path pack, String path, String text) throws IOException {
        Path file = pack.resolve("assets/minecraft/" + path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /**
     * Looks the asset up through the class loader of class_310 and returns null when the path is
     * absent.
     */
    private static @Nullable InputStream vanilla(String path) {
        return class_310.class.getClassLoader().getResourceAsStream("assets/minecraft/" + path);
    }

    /** Writes an edited copy of one of the game's textures; skipped when the game lacks it. */
    private static void editImage(Path pack, String path, UnaryOperator<BufferedImage> edit) throws IOException {
        try (InputStream in = vanilla(path)) {
            // ImageIO.read also returns null for data that no installed reader understands, and
            // both cases skip the texture without an error.
            BufferedImage image = in == null ? null : ImageIO.read(in);
            if (image == null) return;
            Path file = pack.resolve("assets/minecraft/" + path);
            Files.createDirectories(file.getParent());
            // Always written as PNG under the same path, so the pack's copy takes the place of the
            // game's texture.
            ImageIO.write(edit.apply(image), "png", file.toFile());
        }
    }

    private static @Nullable JsonObject vanillaModel(String path) throws IOException {
        try (InputStream in = vanilla("models/" + path + ".json")) {
            // The file has to hold a JSON object; getAsJsonObject throws on anything else.
            return in == null ? null : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Copies an item model with its first-person transforms moved down by dy and scaled. */
    private static void editHeldModel(Path pack, String model, float dy, float scale) throws IOException {
        // model is a name under models/item, for example "shield_blocking".
        JsonObject json = vanillaModel("item/" + model);
        if (json == null) return;
        JsonObject display = new JsonObject();
        // Transforms missing from a model come from its parents.
        for (JsonObject m = json; m != null; m = m.has("parent") ? vanillaModel(m.get("parent").getAsString().replaceFirst("^minecraft:", "")) : null) {
            // The item model is visited before its parents, and a key is only added when missing,
            // so the nearest definition wins. Each parent name loses a leading "minecraft:" to
            // form its models/ path, a parent missing from the class path ends the walk, and deep
            // copies keep the result apart from the parsed parents.
            if (m.has("display")) m.getAsJsonObject("display").entrySet().forEach(e -> { if (!display.has(e.getKey())) display.add(e.getKey(), e.getValue().deepCopy()); });
        }
        // Both hands get the same shift and scale.
        for (String hand : List.of("firstperson_righthand", "firstperson_lefthand")) {
            // A hand with no transform anywhere in the chain starts from an empty object, which
            // vector fills with a translation of 0 and a scale of 1.
            JsonObject t = display.has(hand) ? display.getAsJsonObject(hand) : new JsonObject();
            JsonArray tr = vector(t, "translation", 0), sc = vector(t, "scale", 1);
            // Example: translation [0, 2, 0] with dy -3 becomes [0, -1, 0].
            tr.set(1, new JsonPrimitive(tr.get(1).getAsFloat() + dy));
            // Each scale axis is multiplied: [1, 1, 1] with scale 0.6 becomes [0.6, 0.6, 0.6].
            for (int i = 0; i < 3; i++) sc.set(i, new JsonPrimitive(sc.get(i).getAsFloat() * scale));
            t.add("translation", tr);
            t.add("scale", sc);
            display.add(hand, t);
        }
        // The merged display replaces the model's own, so the written copy carries every transform
        // itself, while parent and the other keys stay as read.
        json.add("display", display);
        write(pack, "models/item/" + model + ".json", json.toString());
    }

    /**
     * Returns the existing array itself, so editHeldModel changes it in place; a missing key gives
     * three copies of fallback. An existing array is assumed to hold at least three numbers.
     */
    private static JsonArray vector(JsonObject transform, String key, float fallback) {
        if (transform.has(key)) return transform.getAsJsonArray(key);
        JsonArray v = new JsonArray();
        for (int i = 0; i < 3; i++) v.add(fallback);
        return v;
    }

    /** "Minecraft" restores the game's font; other names use the client's bundled TTF of that name. */
    public static void setFont(String name) {
        // Only the exact, case-sensitive "Minecraft" turns the font pack off.
        if (name.equals("Minecraft")) {
            setPacks(List.of(packId(FONT_PACK)), null);
            return;
        }
        try {
            Path pack = writePack(FONT_PACK, "Useless Client font: " + name);
            // The TTF is looked up as uselessclient: plus the lower-cased name plus ".ttf", so
            // "Smooth" becomes uselessclient:smooth.ttf.
            write(pack, "font/default.json", "{\"providers\":[{\"type\":\"ttf\",\"file\":\"uselessclient:"
                    + name.toLowerCase(Locale.ROOT) + ".ttf\",\"shift\":[0,1],\"size\":11,\"oversample\":4}]}");
            // Passing the font pack as add also covers a pack that is already on: setPacks then
            // only reloads, without saving.
            setPacks(List.of(), packId(FONT_PACK));
        } catch (IOException e) {
            UselessClient.LOGGER.warn("Font pack could not be written", e);
        }
    }

    /** "Default" restores the game's glint; the others tint the glint textures. */
    public static void setGlintColor(String name) {
        // Any name without a colour in the map, "Default" included, takes the glint pack off.
        Integer rgb = glintColors.get(name);
        if (rgb == null) {
            setPacks(List.of(packId(GLINT_PACK)), null);
            return;
        }
        try {
            Path pack = writePack(GLINT_PACK, "Useless Client glint: " + name);
            // Both glint textures get the same tint, and one that the game lacks is skipped by
            // editImage.
            for (String texture : List.of("enchanted_glint_item", "enchanted_glint_armor")) {
                editImage(pack, "textures/misc/" + texture + ".png", image -> {
                    for (int y = 0; y < image.getHeight(); y++)
                        for (int x = 0; x < image.getWidth(); x++) {
                            int argb = image.getRGB(x, y);
                            // The brightness of each texel scales the chosen color.
                            float l = (((argb >> 16) & 0xFF) + ((argb >> 8) & 0xFF) + (argb & 0xFF)) / 765.0F;
                            // The cast binds before the shift, so each channel is truncated and
                            // then moved into place. Example: a texel of 255, 0, 0 has l =
                            // 255/765, about 0.333, so Blue gives about 17, 34, 85. A white texel
                            // takes the full colour, a black one stays black, and alpha is copied
                            // unchanged.
                            image.setRGB(x, y, (argb & 0xFF000000) | (int) (((rgb >> 16) & 0xFF) * l) << 16
                                    | (int) (((rgb >> 8) & 0xFF) * l) << 8 | (int) ((rgb & 0xFF) * l));
                        }
                    return image;
                });
            }
            setPacks(List.of(), packId(GLINT_PACK));
        } catch (IOException e) {
            UselessClient.LOGGER.warn("Glint pack could not be written", e);
        }
    }

    /** Name of the preset whose pack is on, or "Vanilla". */
    public static String selectedPresetId() {
        Collection<String> on = enabledIds();
        // reduce keeps the last match in presets order, and with no preset pack on the result is
        // "Vanilla".
        return presets.stream().filter(p -> on.contains(presetPackId(p))).map(PvpPreset::name)
                .reduce((a, b) -> b).orElse("Vanilla");
    }

    /**
     * Both activePresetId and getCurrentPack return selectedPresetId unchanged.
     */
    public static String activePresetId() {
        return selectedPresetId();
    }

    public static String getCurrentPack() {
        return selectedPresetId();
    }

    /** Puts the preset's pack on in place of any other preset; downloads it first if needed. */
    public static void applyPreset(PvpPreset preset) {
        // A call made while busy is dropped quietly, and statusText keeps showing the download in
        // progress.
        if (busy) return;
        // Every preset's pack id is in the remove list, including the one being applied; setPacks
        // removes it and then adds it back through add.
        List<String> others = presets.stream().map(FontManager::presetPackId).toList();
        Path file = class_310.method_1551().method_1479().resolve(PRESET_PREFIX + preset.name() + ".zip");
        // Vanilla, with its empty search, and any preset whose zip already exists are switched at
        // once on the calling thread. A zip from an earlier run is reused and never fetched again.
        if (preset.search().isEmpty() || Files.exists(file)) {
            setPacks(others, preset.search().isEmpty() ? null : presetPackId(preset));
            statusText = preset.name() + " on";
            return;
        }
        // Set before the task starts and cleared only in the completion callback, whether the
        // download succeeded or failed.
        busy = true;
        statusText = "Downloading " + preset.name() + " from Modrinth ...";
        class_310 client = class_310.method_1551();
        // runAsync with no executor runs download on ForkJoinPool.commonPool(), and the callback
        // is handed to client.execute rather than run on the worker, so busy, statusText and
        // setPacks change there.
        CompletableFuture.runAsync(() -> download(preset.search(), file)).whenComplete((ok, error) -> client.execute(() -> {
            busy = false;
            // error carries whatever download threw; the final zip is never created in that case,
            // so the next apply tries again.
            if (error != null) {
                UselessClient.LOGGER.warn("PvP pack download failed", error);
                statusText = preset.name() + " could not be downloaded";
                return;
            }
            // others was computed before the download, but it holds every preset id, so the preset
            // list itself cannot have changed in the meantime.
            setPacks(others, presetPackId(preset));
            statusText = preset.name() + " on";
        }));
    }

    /** Fetches the newest file of the best Modrinth resource pack match for the query. */
    private static void download(String query, Path file) {
        try {
            // Redirects are followed for both the API calls and the file download.
            HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL)
                    .connectTimeout(Duration.ofSeconds(10)).build();
            String api = System.getProperty(MODRINTH_BASE, "https://api.modrinth.com") + "/v2";
            // The facets are a JSON array of arrays that limits results to resource packs,
            // URL-encoded into the query string.
            String facets = URLEncoder.encode("[[\"project_type:resourcepack\"]]", StandardCharsets.UTF_8);
            // limit=1 and get(0) take the single top hit. An empty hits array makes get(0) throw
            // IndexOutOfBoundsException, which is not caught here and reaches whenComplete as the
            // error.
            JsonObject hit = get(http, api + "/search?limit=1&facets=" + facets + "&query="
                    + URLEncoder.encode(query, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("hits").get(0).getAsJsonObject();
            // The first entry of the version list is taken as the newest, and its files array is
            // searched next.
            JsonArray files = get(http, api + "/project/" + hit.get("project_id").getAsString() + "/version")
                    .getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("files");
            JsonObject pick = files.get(0).getAsJsonObject();
            // Starts from the first file; the loop replaces it with any file marked primary, so if
            // several are marked, the last one wins.
            for (JsonElement f : files) if (f.getAsJsonObject().get("primary").getAsBoolean()) pick = f.getAsJsonObject();
            Files.createDirectories(file.getParent());
            // Example: "Useless PvP - Sword PvP.zip.part" next to the target file; init deletes
            // such leftovers.
            Path part = file.resolveSibling(file.getFileName() + ".part");
            // ofFile writes the body to the .part file whatever the status, which is why the
            // status is checked and the file deleted below.
            HttpResponse<Path> response = http.send(request(pick.get("url").getAsString()), HttpResponse.BodyHandlers.ofFile(part));
            if (response.statusCode() != 200) {
                Files.deleteIfExists(part);
                throw new IOException("Pack download answered " + response.statusCode());
            }
            // The move happens only after a 200, so a file with the final name always comes from a
            // finished download; REPLACE_EXISTING lets it overwrite.
            Files.move(part, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before wrapping, so the pool thread still sees it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static HttpRequest request(String url) {
        return HttpRequest.newBuilder(URI.create(url)).header("User-Agent", "uselessclient").GET().build();
    }

    private static JsonElement get(HttpClient http, String url) throws IOException, InterruptedException {
        HttpResponse<String> response = http.send(request(url), HttpResponse.BodyHandlers.ofString());
        // Any final status other than 200 becomes an IOException that carries the code.
        if (response.statusCode() != 200) throw new IOException("Modrinth answered " + response.statusCode());
        return JsonParser.parseString(response.body());
    }

    public static boolean isTweakEnabled(String id) {
        // A tweak counts as on when the id "file/Useless Tweak - " plus its name is enabled; an
        // unknown id is never on.
        Collection<String> on = enabledIds();
        return tweaks.stream().anyMatch(t -> t.id().equals(id) && on.contains(packId(TWEAK_PREFIX + t.name())));
    }

    /** Switches a single tweak; its pack is made from the game's own assets. */
    public static void toggleTweak(String id) {
        PvpTweak tweak = tweaks.stream().filter(t -> t.id().equals(id)).findFirst().orElse(null);
        // Unknown ids and calls made while busy do nothing.
        if (tweak == null || busy) return;
        String pack = TWEAK_PREFIX + tweak.name();
        // Turning a tweak off removes it from the list but leaves its folder on disk, and turning
        // it on writes the files again.
        if (isTweakEnabled(id)) {
            setPacks(List.of(packId(pack)), null);
            statusText = tweak.name() + " off";
            return;
        }
        try {
            Path dir = writePack(pack, "Useless Client tweak: " + tweak.name());
            switch (id) {
                // Each 16x16 frame of the screen fire is moved down by 40 %.
                case "low_fire" -> editImage(dir, "textures/block/fire_1.png", image -> {
                    // out starts fully transparent, because a new TYPE_INT_ARGB image is all
                    // zeros.
                    BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    // frame is the image width, taken as the height of each square frame in a
                    // vertical strip: width 16 gives shift 6, since 32/5 rounds down.
                    int frame = image.getWidth(), shift = frame * 2 / 5;
                    // Rows that would be pushed past the end of their own frame are dropped, and
                    // the top shift rows of each frame stay transparent: with frame 16 and shift
                    // 6, row 9 moves to 15 and rows 10 to 15 are cut.
                    for (int y = 0; y < image.getHeight(); y++)
                        if (y % frame + shift < frame)
                            for (int x = 0; x < frame; x++) out.setRGB(x, y + shift, image.getRGB(x, y));
                    return out;
                });
                // The shield model moves down 3 units in both first-person hands, with its size
                // unchanged.
                case "low_shield" -> editHeldModel(dir, "shield_blocking", -3.0F, 1.0F);
                // The totem stays in place and is scaled to 60 %.
                default -> editHeldModel(dir, "totem_of_undying", 0.0F, 0.6F);
            }
            // Also reached when the source asset was missing, which switches on a pack that holds
            // only pack.mcmeta.
            setPacks(List.of(), packId(pack));
            statusText = tweak.name() + " on";
        } catch (IOException e) {
            UselessClient.LOGGER.warn("Tweak pack could not be written", e);
            statusText = tweak.name() + " could not be made";
        }
    }
}
