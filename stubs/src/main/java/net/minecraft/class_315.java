// Stand-in for Minecraft's GameOptions (intermediary class_315): key bindings and options with stored values.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class class_315 {
    private static final class_304.class_11900 MOVEMENT = category("movement");
    private static final class_304.class_11900 GAMEPLAY = category("gameplay");
    private static final class_304.class_11900 INVENTORY = category("inventory");
    private static final class_304.class_11900 MISC = category("misc");

    public final class_304 field_1894 = key("key.forward", 87, MOVEMENT);
    public final class_304 field_1913 = key("key.left", 65, MOVEMENT);
    public final class_304 field_1881 = key("key.back", 83, MOVEMENT);
    public final class_304 field_1849 = key("key.right", 68, MOVEMENT);
    public final class_304 field_1903 = key("key.jump", 32, MOVEMENT);
    public final class_304 field_1832 = key("key.sneak", 340, MOVEMENT);
    public final class_304 field_1867 = key("key.sprint", 341, MOVEMENT);
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, GAMEPLAY);
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, GAMEPLAY);
    public final class_304 field_1869 = key("key.drop", 81, INVENTORY);
    public final class_304 field_1831 = key("key.swapOffhand", 70, INVENTORY);
    public final class_304 field_1824 = key("key.fullscreen", 300, MISC);
    public final class_304 field_1816 = key("key.togglePerspective", 294, MISC);
    public final class_304[] field_1852 = new class_304[9];
    /** Every binding made so far: the vanilla ones above and the ones mods created before the options. */
    public class_304[] field_1839;

    public boolean field_1837 = true;
    public boolean field_1842;
    public boolean field_1914;
    public boolean field_21840;
    public String field_1883 = "en_us";
    public List<String> field_1887 = new ArrayList<>(List.of("vanilla"));
    private class_5498 perspective = class_5498.field_26664;

    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Integer> viewDistance = new class_7172<>(12);
    private final class_7172<Integer> simulationDistance = new class_7172<>(12);
    private final class_7172<Integer> maxFps = new class_7172<>(120);
    private final class_7172<Boolean> enableVsync = new class_7172<>(true);
    private final class_7172<class_4063> cloudRenderMode = new class_7172<>(class_4063.field_18164);
    private final class_7172<class_4066> particles = new class_7172<>(class_4066.field_18197);
    private final class_7172<Boolean> entityShadows = new class_7172<>(true);
    private final class_7172<Integer> guiScale = new class_7172<>(2);
    private final class_7172<Integer> biomeBlendRadius = new class_7172<>(2);
    private final class_7172<Double> entityDistanceScaling = new class_7172<>(1.0);
    private final class_7172<Integer> mipmapLevels = new class_7172<>(4);
    private final class_7172<Integer> menuBackgroundBlurriness = new class_7172<>(5);
    private final class_7172<Double> glintSpeed = new class_7172<>(0.5);
    private final class_7172<Double> glintStrength = new class_7172<>(0.75);
    private final class_7172<Boolean> showSubtitles = new class_7172<>(false);
    private final class_7172<class_1659> chatVisibility = new class_7172<>(class_1659.field_7538);
    private final class_7172<Double> chatHeightFocused = new class_7172<>(1.0);
    private final class_7172<Double> gamma = new class_7172<>(0.5);
    private final class_7172<Double> mouseSensitivity = new class_7172<>(0.5);
    private final class_7172<Double> distortionEffectScale = new class_7172<>(1.0);
    private final class_7172<Double> fovEffectScale = new class_7172<>(1.0);
    private final class_7172<Double> darknessEffectScale = new class_7172<>(1.0);
    private final class_7172<Boolean> bobView = new class_7172<>(true);
    private final class_7172<Boolean> ambientOcclusion = new class_7172<>(true);
    private final class_7172<Boolean> opt41807 = new class_7172<>(false);
    private final class_7172<Boolean> opt42450 = new class_7172<>(false);
    private final class_7172<Boolean> opt42423 = new class_7172<>(true);
    private final class_7172<Double> opt42556 = new class_7172<>(0.5);
    private final class_7172<Double> opt41801 = new class_7172<>(0.5);
    private final class_7172<Double> opt48191 = new class_7172<>(0.5);
    private final class_7172<Integer> opt75333 = new class_7172<>(10);
    private final class_7172<Boolean> opt75334 = new class_7172<>(true);
    private final class_7172<Boolean> opt75337 = new class_7172<>(true);
    private final class_7172<Double> opt76253 = new class_7172<>(1.0);

    public class_315() {
        for (int i = 0; i < 9; i++) field_1852[i] = key("key.hotbar." + (i + 1), 49 + i, INVENTORY);
        field_1839 = class_304.ALL.toArray(new class_304[0]);
    }

    private static class_304.class_11900 category(String name) {
        return class_304.class_11900.method_74698(class_2960.method_60655("minecraft", name));
    }

    private static class_304 key(String name, int code, class_304.class_11900 category) {
        return new class_304(name, class_3675.class_307.field_1668, code, category);
    }

    public class_5498 method_31044() { return perspective; }
    public void method_31043(class_5498 perspective) { this.perspective = perspective; }
    /**
     * Every category plays at full volume here, while the game returns the volume stored for that
     * category.
     */
    public float method_1630(class_3419 category) { return 1.0F; }
    /**
     * Nothing is written here, while the game saves its options file.
     */
    public void method_1640() {}

    /** Host: the language line ({@code lang:de_de}) of the game's options file, as the game reads it at start. */
    public void load(File optionsFile) {
        try {
            for (String line : Files.readAllLines(optionsFile.toPath())) {
                if (line.startsWith("lang:")) field_1883 = line.substring(5);
            }
        } catch (IOException noFileYet) {
            // The defaults stay.
        }
    }

    public void method_49598(class_3283 manager) {}

    public class_7172<Integer> method_41808() { return fov; }
    public class_7172<Integer> method_42503() { return viewDistance; }
    public class_7172<Integer> method_42510() { return simulationDistance; }
    public class_7172<Integer> method_42524() { return maxFps; }
    public class_7172<Boolean> method_42433() { return enableVsync; }
    public class_7172<class_4063> method_42528() { return cloudRenderMode; }
    public class_7172<class_4066> method_42475() { return particles; }
    public class_7172<Boolean> method_42435() { return entityShadows; }
    public class_7172<Integer> method_42474() { return guiScale; }
    public class_7172<Integer> method_41805() { return biomeBlendRadius; }
    public class_7172<Double> method_42517() { return entityDistanceScaling; }
    public class_7172<Integer> method_42563() { return mipmapLevels; }
    public class_7172<Integer> method_57702() { return menuBackgroundBlurriness; }
    public class_7172<Double> method_48580() { return glintSpeed; }
    public class_7172<Double> method_48581() { return glintStrength; }
    public class_7172<Boolean> method_42443() { return showSubtitles; }
    public class_7172<class_1659> method_42539() { return chatVisibility; }
    public class_7172<Double> method_41803() { return chatHeightFocused; }
    public class_7172<Double> method_42472() { return gamma; }
    public class_7172<Double> method_42495() { return mouseSensitivity; }
    public class_7172<Double> method_42454() { return distortionEffectScale; }
    public class_7172<Double> method_42453() { return fovEffectScale; }
    public class_7172<Double> method_48974() { return darknessEffectScale; }
    public class_7172<Boolean> method_42448() { return bobView; }
    public class_7172<Boolean> method_41792() { return ambientOcclusion; }
    public class_7172<Boolean> method_41807() { return opt41807; }
    public class_7172<Boolean> method_42450() { return opt42450; }
    public class_7172<Boolean> method_42423() { return opt42423; }
    public class_7172<Double> method_42556() { return opt42556; }
    public class_7172<Double> method_41801() { return opt41801; }
    public class_7172<Double> method_48191() { return opt48191; }
    public class_7172<Integer> method_75333() { return opt75333; }
    public class_7172<Boolean> method_75334() { return opt75334; }
    public class_7172<Boolean> method_75337() { return opt75337; }
    public class_7172<Double> method_76253() { return opt76253; }
}
