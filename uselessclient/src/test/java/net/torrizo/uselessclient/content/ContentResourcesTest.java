/*
 * Checks that the resources the game needs for the mod's content are on the test classpath and
 * that their references line up. Starting from registry ids and module settings, it follows item
 * definitions, block states, loot tables, the equipment asset, font packs and post-effect files
 * down to models, textures, TTF files and shader sources, asserting at each step that the target
 * exists. All reads go through text, which fails on a missing resource, and json, which parses
 * what text returns. texture also accepts paths that UselitePack generates. Each test starts the
 * game first because the registries and modules are filled only after start-up.
 */
package net.torrizo.uselessclient.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.torrizo.uselessclient.TestGame;
import net.torrizo.uselessclient.modules.ChoiceSetting;
import net.torrizo.uselessclient.modules.ColorSaturation;
import net.torrizo.uselessclient.modules.CosmeticsFeature;
import net.torrizo.uselessclient.modules.CosmeticsModule;
import net.torrizo.uselessclient.modules.FontManager;
import net.torrizo.uselessclient.modules.ImpactFrames;
import net.torrizo.uselessclient.modules.Module;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.MotionBlurModule;
import net.torrizo.uselessclient.modules.SmoothFont;
import net.torrizo.uselessclient.modules.UselitePack;
import org.junit.jupiter.api.Test;

/** The files the game reads for what the mod registers, and the art and fonts the code names, are in the jar. */
class ContentResourcesTest {
    private static final String NS = UselessContent.MOD_ID;
    /**
     * Matches "name":"<namespace>:<lowercase_and_underscores>" with no spaces, which fits the
     * compact form JsonObject.toString produces; group 1 is the whole id.
     */
    private static final Pattern DROP = Pattern.compile("\"name\":\"(" + NS + ":[a-z_]+)\"");

    @Test
    void everyRegisteredItemAndBlockHasItsDefinitionModelsStateAndLoot() throws Exception {
        TestGame.client();
        // method_46754 lists the registry's keys, and ids keeps only those in the mod's namespace,
        // so the game's own content is not checked.
        List<class_2960> items = ids(class_7923.field_41178.method_46754().toList());
        List<class_2960> blocks = ids(class_7923.field_41175.method_46754().toList());
        // Fails when either list is empty, so the loops below cannot pass without checking
        // anything.
        assertFalse(items.isEmpty() || blocks.isEmpty(), "UselessContent registered its content");
        for (class_2960 item : items) {
            // The item definition's model.model entry names the model; model() then checks that
            // this model file exists and that its textures resolve.
            model(json("assets/" + NS + "/items/" + item.method_12832() + ".json").getAsJsonObject("model").get("model"));
        }
        // Read once from the pickaxe tag in the jar; the entries are raw strings, so each block id
        // is compared through toString.
        Set<String> pickaxe = values(json("data/minecraft/tags/block/mineable/pickaxe.json"));
        for (class_2960 id : blocks) {
            // Every variant of the block state must name a model that exists and whose textures
            // resolve.
            json("assets/" + NS + "/blockstates/" + id.method_12832() + ".json").getAsJsonObject("variants").entrySet()
                    .forEach(variant -> model(variant.getValue().getAsJsonObject().get("model")));
            class_2248 block = class_7923.field_41175.method_63535(id);
            // The portal has no item and its settings drop nothing; the others drop by their loot table and need a pickaxe.
            if (block.method_8389() == class_1802.field_8162) continue;
            // The loot table is searched as text, so every mod id named anywhere in it must be a
            // registered item; a table that names none passes this loop.
            Matcher drop = DROP.matcher(json("data/" + NS + "/loot_table/blocks/" + id.method_12832() + ".json").toString());
            while (drop.find()) assertTrue(items.contains(class_2960.method_12829(drop.group(1))), drop.group(1) + " is registered");
            // Only blocks with an item reach this check, and each of them must be in the pickaxe
            // tag.
            assertTrue(pickaxe.contains(id.toString()), id + " mineable with a pickaxe");
        }
        // The armor's equipment asset (UselessContent's uselite asset key) draws the layers UselitePack makes.
        json("assets/" + NS + "/equipment/uselite.json").getAsJsonObject("layers").entrySet().forEach(layer ->
                layer.getValue().getAsJsonArray().forEach(l -> texture(class_2960.method_12829(l.getAsJsonObject().get("texture").getAsString()),
                        "entity/equipment/" + layer.getKey() + "/")));
    }

    @Test
    void everyTextureAndFontTheCodeNamesIsShipped() throws Exception {
        TestGame.client();
        CosmeticsModule cosmetics = ModuleManager.getModule(CosmeticsModule.class);
        // capeUrl must give a non-empty string for every cape option except None; the option name
        // is the failure message.
        for (String cape : options(cosmetics.capeStyle)) assertNotEquals("", CosmeticsFeature.capeUrl(cape), cape);
        for (String wing : options(cosmetics.wingStyle)) {
            // Options are lowercased with Locale.ROOT, so an option "Ab" looks up cosmetic/wing_ab
            // whatever the default locale is.
            assertNotEquals("", CosmeticsFeature.textureDataUri("cosmetic/wing_" + wing.toLowerCase(Locale.ROOT)), wing);
        }
        // The code names these three textures directly, so they are checked with an empty folder
        // prefix.
        for (String path : List.of("cosmetic/white", "gui/heart_full", "gui/heart_half")) texture(class_2960.method_60655(NS, path), "");
        // Each SmoothFont choice: the font pack FontManager writes names a TTF that the game finds under assets/<ns>/font/.
        ChoiceSetting fonts = (ChoiceSetting) ModuleManager.getModule(SmoothFont.class).getSettings().stream()
                .filter(s -> s.key.equals("font")).findFirst().orElseThrow();
        try {
            // setFont rewrites the generated pack for each option, so the file read next is the
            // one that option produced.
            for (String name : fonts.options) {
                FontManager.setFont(name);
                // Only the first provider's file is checked; it is an identifier that is split
                // into namespace and path below.
                String file = JsonParser.parseString(Files.readString(TestGame.DIR.resolve(
                        "resourcepacks/Useless Font/assets/minecraft/font/default.json"))).getAsJsonObject()
                        .getAsJsonArray("providers").get(0).getAsJsonObject().get("file").getAsString();
                class_2960 id = class_2960.method_12829(file);
                // A missing resource gives a null stream, which assertNotNull reports with the
                // file id; try-with-resources accepts a null resource and skips closing it.
                try (InputStream in = resource("assets/" + id.method_12836() + "/font/" + id.method_12832())) {
                    assertNotNull(in, file);
                    // createFont parses the bytes, so a file that exists but is not a TrueType
                    // font fails with FontFormatException.
                    assertNotNull(Font.createFont(Font.TRUETYPE_FONT, in));
                }
            }
        } finally {
            // Runs even on failure, so later tests do not find the pack left on another font.
            FontManager.setFont("Minecraft");
        }
    }

    @Test
    void everyPostEffectTheVisualModulesLoadIsShippedWithItsShadersAndTargets() throws Exception {
        TestGame.client();
        ColorSaturation saturation = ModuleManager.getModule(ColorSaturation.class);
        MotionBlurModule blur = ModuleManager.getModule(MotionBlurModule.class);
        ImpactFrames impact = ModuleManager.getModule(ImpactFrames.class);
        // The field is private, so reflection is the only way to set it; it is set before every
        // getPostEffect call and set to -1 after the loop.
        Field started = ImpactFrames.class.getDeclaredField("lastEffectTime");
        started.setAccessible(true);
        Set<class_2960> effects = new HashSet<>();
        // Map.of has no fixed iteration order, which does no harm because the ids go into a set.
        Map<Module, Supplier<class_2960>> modules = Map.of(saturation, saturation::getPostEffect, blur, blur::getPostEffect, impact, impact::getPostEffect);
        for (Map.Entry<Module, Supplier<class_2960>> module : modules.entrySet()) {
            // Only the first ChoiceSetting of each module is stepped through; the module's other
            // settings keep their values.
            ChoiceSetting choice = (ChoiceSetting) module.getKey().getSettings().stream().filter(ChoiceSetting.class::isInstance).findFirst().orElseThrow();
            for (String option : choice.options) {
                // Each option is applied before getPostEffect is read, so effects gains one id per
                // option, and options that share an id merge in the set.
                choice.setValue(option);
                // For the impact frames: one that has just started, in each style.
                started.setLong(impact, System.currentTimeMillis());
                effects.add(module.getValue().get());
            }
            // resetSettings undoes the option changes, so the module leaves this test on its
            // defaults.
            module.getKey().resetSettings();
        }
        // Setting -1 after all modules have run leaves ImpactFrames without a running effect for
        // later tests.
        started.setLong(impact, -1L);
        // The set must hold 13 distinct ids across all options of the three modules; a new option,
        // or two options sharing an id, changes the count, and the set is printed on failure.
        assertEquals(13, effects.size(), effects::toString);
        for (class_2960 effect : effects) {
            JsonObject json = json("assets/" + effect.method_12836() + "/post_effect/" + effect.method_12832() + ".json");
            Set<class_2960> targets = json.getAsJsonObject("targets").keySet().stream().map(class_2960::method_12829).collect(Collectors.toSet());
            // minecraft:main is always accepted as a target, alongside those the file declares.
            targets.add(class_2960.method_12829("minecraft:main"));
            Set<class_2960> read = new HashSet<>();
            for (JsonElement element : json.getAsJsonArray("passes")) {
                JsonObject pass = element.getAsJsonObject();
                class_2960 shader = class_2960.method_12829(pass.get("fragment_shader").getAsString());
                assertTrue(targets.contains(class_2960.method_12829(pass.get("output").getAsString())), effect + " writes a target it has");
                // The mod's own shaders are in the jar and declare the samplers and uniform blocks the pass hands them; the game's are the game's.
                String source = shader.method_12836().equals(NS) ? text("assets/" + NS + "/shaders/" + shader.method_12832() + ".fsh") : null;
                for (JsonElement input : pass.getAsJsonArray("inputs")) {
                    class_2960 target = class_2960.method_12829(input.getAsJsonObject().get("target").getAsString());
                    assertTrue(targets.contains(target), effect + " reads " + target);
                    read.add(target);
                    // For example, a sampler_name of In must appear in the shader exactly as
                    // "uniform sampler2D InSampler;", spacing included.
                    if (source != null) assertTrue(source.contains("uniform sampler2D " + input.getAsJsonObject().get("sampler_name").getAsString() + "Sampler;"), shader::toString);
                }
                if (source != null) {
                    // Each key of the pass's uniforms object must open a block written "uniform
                    // <key> {" in the source.
                    for (String block : pass.getAsJsonObject("uniforms").keySet()) assertTrue(source.contains("uniform " + block + " {"), shader + " " + block);
                }
            }
            // Motion blur keeps the frame before in a persistent target that it reads back.
            boolean persistent = json.getAsJsonObject("targets").entrySet().stream().anyMatch(t -> t.getValue().getAsJsonObject().has("persistent")
                    && t.getValue().getAsJsonObject().get("persistent").getAsBoolean() && read.contains(class_2960.method_12829(t.getKey())));
            // A target counts as persistent only if its persistent flag is true and some pass
            // reads it; this must hold exactly for effects whose path starts with motion_blur_, so
            // both a missing and an extra persistent target fail.
            assertEquals(effect.method_12832().startsWith("motion_blur_"), persistent, effect::toString);
        }
    }

    private static List<class_2960> ids(List<? extends class_5321<?>> keys) {
        // method_29177 gives each key's id, and only ids in the mod's namespace are kept.
        return keys.stream().map(class_5321::method_29177).filter(id -> id.method_12836().equals(NS)).toList();
    }

    private static List<String> options(ChoiceSetting setting) {
        // None is left out, so capeUrl and textureDataUri are never asked for it.
        return Arrays.stream(setting.options).filter(o -> !o.equals("None")).toList();
    }

    private static Set<String> values(JsonObject tag) {
        Set<String> values = new HashSet<>();
        // A tag without a values array throws from getAsJsonArray; the entries are kept as
        // strings.
        tag.getAsJsonArray("values").forEach(v -> values.add(v.getAsString()));
        return values;
    }

    /** A model of the mod: its file exists and each of its own textures resolves; the game's parents are the game's. */
    private static void model(JsonElement name) {
        class_2960 id = class_2960.method_12829(name.getAsString());
        // The file is looked up from the id's own namespace; parent models are not followed, only
        // the textures this file lists.
        JsonObject model = json("assets/" + id.method_12836() + "/models/" + id.method_12832() + ".json");
        // A model without a textures object passes once its file has been found.
        if (model.has("textures")) {
            model.getAsJsonObject("textures").entrySet().forEach(t -> texture(class_2960.method_12829(t.getValue().getAsString()), ""));
        }
    }

    /** A texture of the mod's namespace is in the jar or among the textures UselitePack makes from the game's. */
    private static void texture(class_2960 id, String folder) {
        // folder is prepended as it is, so it must be empty or end in a slash.
        String path = folder + id.method_12832();
        // The jar is looked up first; generated() runs only when that lookup finds nothing.
        assertTrue(ContentResourcesTest.class.getClassLoader().getResource("assets/" + id.method_12836() + "/textures/" + path + ".png") != null
                || generated().contains(path),
                id + " under " + folder);
    }

    private static Set<String> generated() {
        try {
            Field remaps = UselitePack.class.getDeclaredField("textureRemaps");
            remaps.setAccessible(true);
            // Column 1 of each textureRemaps row is taken as a generated texture path; the field
            // is static, hence get(null).
            return Arrays.stream((String[][]) remaps.get(null)).map(r -> r[1]).collect(Collectors.toSet());
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test instead of letting the check pass.
            throw new AssertionError(e);
        }
    }

    private static String text(String path) {
        try (InputStream in = resource(path)) {
            // A missing resource fails with its path as the message, and an IOException while
            // reading also becomes an AssertionError.
            assertNotNull(in, path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject json(String path) {
        // Every file read through here must have a JSON object at its root.
        return JsonParser.parseString(text(path)).getAsJsonObject();
    }

    private static InputStream resource(String path) {
        return ContentResourcesTest.class.getClassLoader().getResourceAsStream(path);
    }
}
