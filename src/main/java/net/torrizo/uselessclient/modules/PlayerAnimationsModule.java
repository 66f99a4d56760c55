/*
 * Mirrors this module's settings into the optional Not Enough Animations mod through reflection.
 * settingMap pairs each animation toggle with the name of the public boolean field it drives in
 * that mod's config object. onTick packs both choice settings and every toggle into a state
 * string. Only when that string changes does it push all values across, refresh the mod's enabled
 * animations and write its config. onEnable clears the cached state so the next tick always
 * pushes.
 */
package net.torrizo.uselessclient.modules;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1802;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

public class PlayerAnimationsModule extends Module {
    /**
     * Insertion order is kept, so the toggle bits in onTick's state string appear in the same
     * order on every tick.
     */
    private final Map<BooleanSetting, String> settingMap = new LinkedHashMap<>();
    private final ChoiceSetting bowAnimation = addModeSetting("bow", "Bow Animation", "Vanilla", "Vanilla", "Custom");
    private final ChoiceSetting rotationLock = addModeSetting("rotation_lock", "Body Rotation Lock", "None", "None", "Fixed", "Smooth");
    /**
     * Empty means nothing has been applied yet. Clearing it forces the next tick to push again.
     */
    private String lastState = "";
    /**
     * Set after the first "not installed" log so that message is written once rather than on every
     * settings change.
     */
    private boolean warned;

    /**
     * The field name must match a public boolean field on the mod's config class. Otherwise
     * getField throws, the catch logs a warning, and the entries after it are not applied.
     */
    private BooleanSetting addAnimationSetting(String id, String label, boolean enabled, String field) {
        BooleanSetting setting = addBooleanSetting(id, label, enabled);
        settingMap.put(setting, field);
        return setting;
    }

    public PlayerAnimationsModule() {
        super("playeranimations", "Player Animations",
                "Choose which extra player animations you see (Not Enough Animations): burning, eating, climbing ...",
                () -> class_1802.field_8694, Category.VISUAL, new Category[0]);
        hidden = true;
        addAnimationSetting("burning",      "Burning (arms wave when on fire)", true,  "burningAnimation");
        addAnimationSetting("freezing",     "Freezing (shiver in powder snow)", true,  "freezingAnimation");
        addAnimationSetting("eat",          "Eating & Drinking",                true,  "enableEatDrinkAnimation");
        addAnimationSetting("swap",         "Item Swap",                        true,  "itemSwapAnimation");
        addAnimationSetting("ladder",       "Ladder Climbing",                  true,  "enableLadderAnimation");
        addAnimationSetting("crawl",        "Crawling",                         true,  "enableCrawlingAnimation");
        addAnimationSetting("elytra",       "Elytra Pose",                      true,  "tweakElytraAnimation");
        addAnimationSetting("falling",      "Falling (arms up)",                false, "fallingAnimation");
        addAnimationSetting("pet",          "Holding Pets",                     true,  "petAnimation");
        addAnimationSetting("hug",          "Hugging",                          false, "huggingAnimation");
        addAnimationSetting("naruto",       "Naruto Running",                   false, "narutoRunning");
        addAnimationSetting("boat",         "Boat Rowing",                      true,  "enableRowBoatAnimation");
        addAnimationSetting("horse",        "Horse Riding",                     true,  "enableHorseAnimation");
        addAnimationSetting("horse_legs",   "Horse Leg Movement",               false, "enableHorseLegAnimation");
        addAnimationSetting("lantern",      "Swinging Lanterns",                true,  "animateLanterns");
        addAnimationSetting("map",          "Hold Maps in World",               true,  "enableInWorldMapRendering");
        addAnimationSetting("offhand",      "Hide Offhand While Using Items",   true,  "enableOffhandHiding");
        addAnimationSetting("sheath",       "Last Sword on Back",               false, "showLastUsedSword");
        addAnimationSetting("smooth",       "Smooth Animations",                true,  "enableAnimationSmoothing");
    }

    @Override public boolean isDefaultEnabled() { return true; }

    @Override
    protected void onEnable() { lastState = ""; }

    @Override
    public void onTick() {
        // With every setting at its default, the state is "VanillaNone1111111010011011101": the
        // two choice values followed by one bit per toggle in registration order.
        StringBuilder state = new StringBuilder(bowAnimation.getValue()).append(rotationLock.getValue());
        for (BooleanSetting mapped : settingMap.keySet()) state.append(mapped.getValue2() ? '1' : '0');
        // Reflection runs only when something changed, not on every tick.
        if (!state.toString().equals(lastState)) {
            lastState = state.toString();
            applyToNotEnoughAnimations();
        }
    }

    /**
     * The mod is found by loading its base class by name, so it can be absent. null means that
     * class could not be loaded.
     */
    private static @Nullable Class<?> findNotEnoughAnimations() {
        try {
            return Class.forName("dev.tr7zw.notenoughanimations.versionless.NEABaseMod");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static boolean isNotEnoughAnimationsInstalled() {
        return findNotEnoughAnimations() != null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void applyToNotEnoughAnimations() {
        Class neaClass = findNotEnoughAnimations();
        if (neaClass == null) {
            if (!warned) {
                UselessClient.LOGGER.info("Player Animations: Not Enough Animations is not installed");
                warned = true;
            }
            return;
        }

        try {
            Object config = neaClass.getField("config").get(null);
            // The mod's config may not be loaded yet. Clearing lastState makes onTick try again
            // next tick instead of treating this state as applied.
            if (config == null) {
                lastState = "";
                return;
            }
            Class configClass = config.getClass();
            // lastState was already updated before this push, so if a field lookup fails here the
            // push is not retried until some setting changes.
            for (Map.Entry<BooleanSetting, String> entry : settingMap.entrySet()) {
                configClass.getField(entry.getValue()).setBoolean(config, entry.getKey().getValue2());
            }
            // Custom maps to CUSTOM_V1 and anything else to VANILLA. The rotation lock value is
            // upper-cased, so None, Fixed and Smooth become NONE, FIXED and SMOOTH, and those
            // constants must exist in the target enum.
            setEnumField(config, "bowAnimation", bowAnimation.isSelected("Custom") ? "CUSTOM_V1" : "VANILLA");
            setEnumField(config, "rotationLock", rotationLock.getValue().toUpperCase());
            // Locking is on for Fixed and Smooth and off only for None.
            configClass.getField("enableRotationLocking").setBoolean(config, !rotationLock.isSelected("None"));

            Class loaderClass = Class.forName("dev.tr7zw.notenoughanimations.NEAnimationsLoader");
            Object loader = loaderClass.getField("INSTANCE").get(null);
            // Refreshing and saving need the loader instance. writeConfig is looked up on the base
            // class but invoked with the loader as receiver.
            if (loader != null) {
                Object provider = loaderClass.getField("animationProvider").get(loader);
                if (provider != null) provider.getClass().getMethod("refreshEnabledAnimations").invoke(provider);
                neaClass.getMethod("writeConfig").invoke(loader);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            UselessClient.LOGGER.warn("Player Animations: could not change Not Enough Animations", e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setEnumField(Object target, String fieldName, String constant) throws ReflectiveOperationException {
        Field field = target.getClass().getField(fieldName);
        field.set(target, Enum.valueOf((Class<Enum>) field.getType(), constant));
    }
}
