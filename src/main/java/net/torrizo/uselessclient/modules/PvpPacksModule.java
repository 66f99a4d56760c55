/*
 * Opens the PvP pack screen from a button or a key, and cycles through a comma-separated list of
 * named pack presets with a second key. onTick polls both keys only while client.field_1755 is
 * null. After a cycle, it forwards each changed FontManager.statusText to client.field_1705 until
 * FontManager.busy clears.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1802;
import net.minecraft.class_2561;

public class PvpPacksModule extends Module {

    public final ButtonSetting openPacks = addButton("open", "Texture Packs", "Choose PvP pack",
            () -> PvpPacksModule.client.method_1507(ScreenFactory.pvpPacksScreen(PvpPacksModule.client.field_1755)));
    private final MouseBindSetting openKey =
            addIntSetting("key", "Open PvP Packs", -1);
    private final MouseBindSetting cycleKey =
            addIntSetting("cycle_key", "Next Pack Key", -1);
    private final TextSetting cycleList = addKeySetting("cycle_list", "Packs to cycle (comma separated)",
            "Crystal PvP,Sword PvP,Mace PvP,Vanilla", 160);
    private String lastMessage = "";

    public PvpPacksModule() {
        super("pvppacks", "PvP Packs", "One click texture packs for Crystal, Sword, Mace, SMP, Bedwars + low fire, low shield, small totem ...",
                () -> class_1802.field_8892, Category.PVP, new Category[]{Category.VISUAL});
        hidden = true;
    }

    @Override public boolean isDefaultEnabled() { return true; }

    @Override
    public void onTick() {
        if (openKey.consumeClick() && client.field_1755 == null) {
            client.method_1507(ScreenFactory.pvpPacksScreen(null));
        }
        if (cycleKey.consumeClick() && client.field_1755 == null) {
            // No cycling while FontManager.busy is set.
            if (!FontManager.busy) cyclePack();
        }
        // lastMessage works as a flag. After a cycle it holds " ", so each later status that
        // differs is shown once. When busy clears, it goes back to empty and further
        // statuses are ignored until the next cycle.
        if (!lastMessage.isEmpty() && !FontManager.statusText.equals(lastMessage)) {
            lastMessage = FontManager.statusText;
            client.field_1705.method_1758(class_2561.method_43470("§bPvP Packs§f " + lastMessage), false);
            if (!FontManager.busy) lastMessage = "";
        }
    }

    private void cyclePack() {
        List<FontManager.PvpPreset> list = new ArrayList<>();
        // Names are trimmed and matched against FontManager.presets ignoring case. Unknown names
        // are skipped, and only the first preset with a matching name is taken.
        for (String name : cycleList.getValue().split(",")) {
            FontManager.presets.stream()
                    .filter(p -> p.getName().equalsIgnoreCase(name.trim()))
                    .findFirst().ifPresent(list::add);
        }
        // An empty or fully unmatched list does nothing, which also keeps the modulo below from
        // dividing by zero.
        if (list.isEmpty()) return;

        String current = FontManager.getCurrentPack();
        int idx = 0;
        // Picks the entry after the current pack and wraps around. With four entries and the third
        // one current, idx = (2 + 1) % 4 = 3. From the fourth, idx = 0. If the current pack isn't
        // listed, idx stays 0. If it appears twice, the later match wins.
        for (int i = 0; i < list.size(); i++) if (list.get(i).getName().equals(current)) idx = (i + 1) % list.size();

        FontManager.applyPreset(list.get(idx));
        // Arms the status relay in onTick.
        lastMessage = " ";
    }
}
