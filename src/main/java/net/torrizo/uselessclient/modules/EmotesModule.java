/*
 * Settings holder and key handler for emotes: eight wheel slots live in one comma-joined text
 * setting, and each tick may open the wheel or menu screen or join a nearby player's emote through
 * EmoteManager. Disabling stops the running emote and all emote music.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1802;
import org.lwjgl.glfw.GLFW;

public class EmotesModule extends Module {
    public static final int SLOT_COUNT = 8;

    public final MouseBindSetting wheelKey = addIntSetting("wheel", "Emote Wheel", GLFW.GLFW_KEY_G);
    public final MouseBindSetting menuKey = addIntSetting("menu", "Emote Menu", GLFW.GLFW_KEY_UNKNOWN);
    public final MouseBindSetting joinKey = addIntSetting("join", "Join Emote", GLFW.GLFW_KEY_Y);
    public final BooleanSetting joinHint = addBooleanSetting("join_hint", "Show \"Press to join\" Hint", true);
    public final BooleanSetting emoteEffects = addBooleanSetting("effects", "Emote Effects (auras, bursts)", true);
    public final BooleanSetting effectShake = addBooleanSetting("effect_shake", "Screen Shake from Emote Effects", true);
    public final BooleanSetting emoteMusic = addBooleanSetting("music", "Play Emote Music", true);
    public final SliderSetting musicVolume = addDoubleSettingWithTooltip("music_volume", "Emote Music Volume", 70.0, 0.0, 100.0, 1.0, "%");
    public final BooleanSetting thirdPerson = addBooleanSetting("third_person", "Third Person while Emoting", true);
    public final BooleanSetting showOthers = addBooleanSetting("others", "Show Emotes of other Players", true);

    /** Comma separated emotes of the wheel slots; never shown in the settings list. */
    public final TextSetting slots = (TextSetting) addKeySetting("slots", "Slots", "wave,clap,cheer,dab,jutta,overload,sit,floss", 400).visibleWhen(() -> false);

    public EmotesModule() {
        super("emotes", "Emotes", "Emote wheel, custom emotes, synced to other Useless players", () -> class_1802.field_8694, Category.UTILITY);
        hidden = true;
    }

    @Override
    public boolean isDefaultEnabled() { return true; }

    public List<String> getSlots() {
        // The -1 limit keeps trailing empty entries, so "wave,,clap," gives four; the list is
        // padded with "" and cut to eight, so "wave,clap" yields two names and six blanks and
        // entries past the eighth are dropped.
        List<String> list = new ArrayList<>(Arrays.asList(slots.getValue().split(",", -1)));
        while (list.size() < SLOT_COUNT) {
            list.add("");
        }
        return list.subList(0, SLOT_COUNT);
    }

    /**
     * index must be 0 to 7 or list.set throws, and value must not contain a comma, since getSlots
     * would split it across slots; the result is saved at once with Settings.save().
     */
    public void setSlot(int index, String value) {
        List<String> list = new ArrayList<>(getSlots());
        list.set(index, value);
        slots.setValue(String.join(",", list));
        Settings.save();
    }

    @Override
    public void onTick() {
        if (wheelKey.consumeClick() && client.field_1724 != null) {
            // The wheel screen receives the wheel bind's key code.
            client.method_1507(new EmoteMenuScreen(wheelKey.getValue().intValue()));
        }
        // The join click is consumed before the player check, and no join happens when no nearby
        // player is found or an emote is already playing.
        if (joinKey.consumeClick() && client.field_1724 != null) {
            class_1657 nearby = EmoteManager.findNearbyPlayer();
            if (nearby != null && !EmoteManager.isPlayingEmote()) {
                EmoteManager.joinEmote(nearby);
            }
        }
        if (menuKey.consumeClick()) {
            client.method_1507(ScreenFactory.emotesScreen(null));
        }
    }

    @Override
    protected void onDisable() {
        EmoteManager.stopEmote();
        EmoteMusic.stopAllPlayback();
    }
}
