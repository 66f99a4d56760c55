/*
 * Tests the render area's screens by opening them on the shared client, ticking frames and
 * clicking at GUI coordinates on a 640x360 window. open returns the strings drawn over the ticked
 * frames, and packOn reads the client's selected resource pack ids. The mod menu is laid out at
 * scale 0.8, so its layout coordinates are multiplied by 0.8 before clicking. The tests change
 * global state (module toggles, HUD positions, saved settings, enabled packs), and several put it
 * back themselves.
 */
package net.torrizo.uselessclient.modules;

import static net.torrizo.uselessclient.TestGame.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torrizo.uselessclient.TestGame;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The render area's screens and helpers, driven as the stand-in game drives them (window 640x360 GUI units). */
class RenderScreensTest {
    static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.client();
    }

    /**
     * Sets the screen, ticks the given number of frames and returns what TestGame.tick reports as
     * drawn.
     */
    static List<String> open(class_437 screen, int frames) {
        mc.method_1507(screen);
        return TestGame.tick(frames);
    }

    /**
     * Pack ids from the pack folder have the form "file/" followed by the file or folder name.
     */
    static boolean packOn(String id) {
        return mc.method_1520().method_29210().contains(id);
    }

    @Test
    void modMenuListsModulesAndAClickTogglesOne() {
        List<String> drawn = open(new ModMenuScreen(null), 8);
        // At least four module names must appear among the drawn strings after eight frames.
        assertTrue(ModuleManager.getModules().stream().filter(m -> drawn.contains(m.displayName)).count() >= 4, drawn::toString);
        Map<Module, Boolean> before = new HashMap<>();
        ModuleManager.getModules().forEach(m -> before.put(m, m.isEnabled()));
        // The menu is laid out at scale 0.8; layout (100, 140) is on the first card, off its star and settings button.
        click(100 * 0.8, 140 * 0.8);
        // Exactly one module must change state from the first click, and it must be one whose name
        // was drawn; the second click at the same spot restores it.
        List<Module> changed = ModuleManager.getModules().stream().filter(m -> m.isEnabled() != before.get(m)).toList();
        assertEquals(1, changed.size());
        assertTrue(drawn.contains(changed.get(0).displayName));
        click(100 * 0.8, 140 * 0.8);
        assertEquals(before.get(changed.get(0)), changed.get(0).isEnabled());
    }

    @Test
    void hudEditorMovesAnElementAndSavesIt() {
        FpsModule fps = ModuleManager.getModule(FpsModule.class);
        fps.setEnabled(true);
        // Snapping is off so the drag lands on exact coordinates, and it is turned back on at the
        // end.
        ModuleManager.getModule(ClientSettings.class).hudSnapping.setValue(false);
        fps.relativeX = 0.25;
        fps.relativeY = 0.25;
        List<String> drawn = open(new HudEditorScreen(null), 1);
        // The jar ships the smooth font, so the button text is a Lato text texture, not a game-font string.
        assertFalse(drawn.contains("MOD MENU"), drawn::toString);
        HudEditorScreen editor = (HudEditorScreen) mc.field_1755;
        class_11910 left = new class_11910(0, 0);
        // The FPS element starts at 0.25 of 640x360, which is (160, 90); (188, 99) lies on it.
        // Dragging by (100, 40) to (288, 139) moves it to (260, 130), so relativeX is 260/640 =
        // 0.40625 and relativeY is 130/360.
        editor.method_25402(new class_11909(188, 99, left), false);
        editor.method_25403(new class_11909(288, 139, left), 100, 40);
        editor.method_25406(new class_11909(288, 139, left));
        assertEquals(260 / 640.0, fps.relativeX, 1e-9);
        assertEquals(130 / 360.0, fps.relativeY, 1e-9);
        // Key 256 is the GLFW escape code; it must close the editor.
        editor.method_25404(new class_11908(256, 0, 0));
        assertFalse(mc.field_1755 instanceof HudEditorScreen);
        // The field is zeroed and the settings reloaded, so 260/640 can only come back if closing
        // the editor saved it.
        fps.relativeX = 0;
        Settings.load();
        assertEquals(260 / 640.0, fps.relativeX, 1e-9);
        ModuleManager.getModule(ClientSettings.class).hudSnapping.setValue(true);
    }

    @Test
    void keybindSearchFiltersByATypedWord() {
        List<String> all = open(new KeybindSearchScreen(null), 1);
        assertTrue(all.contains("key.jump"), all::toString);
        // The word is typed one character at a time, and the list is read from the next frame:
        // hotbar keys 1 and 9 remain, while key.jump is filtered out.
        for (char c : "hotbar".toCharArray()) mc.field_1755.method_25400(new class_11905(c, 0));
        TestGame.tick(1);
        List<String> drawn = class_332.frameStrings();
        assertTrue(drawn.contains("key.hotbar.1") && drawn.contains("key.hotbar.9"), drawn::toString);
        assertFalse(drawn.contains("key.jump"));
    }

    @Test
    void headerIconOpensTheHudEditor() {
        open(new ModMenuScreen(null), 8);
        // The HUD icon button sits at layout (panelX + panelWidth - 26, panelY + 1), 24 px square.
        click((50 + 700 - 14) * 0.8, (8 + 13) * 0.8);
        // The click at (736, 21) in layout units, which is (588.8, 16.8) on screen, is the centre
        // of the 24 px button and must open the HUD editor.
        assertInstanceOf(HudEditorScreen.class, mc.field_1755);
    }

    @Test
    void actionButtonPressRunsItsAction() {
        class_437 parent = new KeybindSearchScreen(null);
        List<String> drawn = open(new PackOrganizerScreen(parent), 1);
        assertTrue(drawn.containsAll(List.of("Open Pack Folder", "Done")), drawn::toString);
        // The click at x 556, y 38 must close the organizer and show the parent screen instance
        // itself.
        click(640 - 134 + 50, 38);
        assertSame(parent, mc.field_1755);
    }

    @Test
    void pvpPresetIsAppliedAndCleared() throws Exception {
        Files.createDirectories(mc.method_1479());
        // An empty file is enough for the preset's pack to be found in the pack folder.
        Files.write(mc.method_1479().resolve("Useless PvP - Sword PvP.zip"), new byte[0]);
        open(new PvpPacksScreen(null), 1);
        // Cells are 100 wide from x 110, 106 apart, in rows of four from y 34, 52 apart.
        FontManager.busy = true;
        // By the cell spacing, (250, 50) is the second cell of the first row. While busy is set
        // the click is ignored; once cleared, the same click enables the Sword PvP pack.
        click(250, 50);
        assertFalse(packOn("file/Useless PvP - Sword PvP.zip"));
        FontManager.busy = false;
        click(250, 50);
        assertTrue(packOn("file/Useless PvP - Sword PvP.zip"));
        assertEquals("Sword PvP", FontManager.selectedPresetId());
        TestGame.tick(1);
        assertTrue(class_332.frameStrings().contains("Sword PvP on"));
        // (250, 100) is the second cell of the second row; this click takes the pack off and
        // selects Vanilla.
        click(250, 100);
        assertFalse(packOn("file/Useless PvP - Sword PvP.zip"));
        assertEquals("Vanilla", FontManager.selectedPresetId());
    }

    @Test
    void singleTweakIsBuiltAndSwitchedOff() {
        open(new PvpPacksScreen(null), 1);
        // (120, 160) lies in the first column of the third row. The first click builds the Low
        // Fire tweak pack folder and enables it; the second click disables the tweak.
        click(120, 160);
        assertTrue(Files.exists(mc.method_1479().resolve("Useless Tweak - Low Fire/pack.mcmeta")));
        assertTrue(FontManager.isTweakEnabled("low_fire") && packOn("file/Useless Tweak - Low Fire"));
        click(120, 160);
        assertFalse(FontManager.isTweakEnabled("low_fire"));
    }

    @Test
    void smoothFontSwitchesTheFontPack() {
        SmoothFont font = ModuleManager.getModule(SmoothFont.class);
        font.setEnabled(true);
        // Enabling the module needs a tick before the font pack is on, while disabling takes the
        // pack off at once.
        TestGame.tick(1);
        assertTrue(packOn("file/Useless Font"));
        font.setEnabled(false);
        assertFalse(packOn("file/Useless Font"));
    }
}
