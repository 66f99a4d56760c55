/*
 * Shows the anti-cheat result over a parent screen. A dark panel states either a permanent ban or
 * the current warning or strike, then lists each recorded violation. Buttons open the game's mods
 * folder and either quit the game or go back to the parent. Ban state, strikes and violations are
 * read from AntiCheat on every frame, so the text follows changes without rebuilding the screen.
 */
package net.torrizo.uselessclient.modules;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

/** Screen shown when cheat mods are detected, listing them with the current warning/strike state. */
public class CheatScreen extends class_437 {
    @Nullable
    private final class_437 parent;

    /**
     * The parent may be null; closing hands it to method_1507 unchanged.
     */
    public CheatScreen(@Nullable class_437 parent) {
        super(class_2561.method_43470("Cheats detected"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The button row is at most 320 wide and keeps a 10px margin on each side; each button
        // takes half minus 2. At width 320, each is 158 wide, with a 4px gap centred on the
        // screen.
        int buttonWidth = Math.min(320, this.field_22789 - 20);
        this.method_37063(new ActionButton(this.field_22789 / 2 - buttonWidth / 2, this.field_22790 - 34,
                buttonWidth / 2 - 2, 20, "Open Mods Folder", false, () ->
                class_156.method_668().method_60932(FabricLoader.getInstance().getGameDir().resolve("mods"))));
        // The ban check runs when the widgets are built, so Quit versus Back is fixed until the
        // next init.
        if (AntiCheat.isPermanentlyBanned()) {
            this.method_37063(new ActionButton(this.field_22789 / 2 + 2, this.field_22790 - 34,
                    buttonWidth / 2 - 2, 20, "Quit Game", true, this.field_22787::method_1592));
        } else {
            this.method_37063(new ActionButton(this.field_22789 / 2 + 2, this.field_22790 - 34,
                    buttonWidth / 2 - 2, 20, "Back", true, this::method_25419));
        }
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // The panel is at most 420 wide and runs from y 20 to 44 above the bottom edge.
        int panelWidth = Math.min(420, this.field_22789 - 20);
        int panelX = this.field_22789 / 2 - panelWidth / 2;
        DrawUtil.fillRoundedRect(context, panelX, 20, panelWidth, this.field_22790 - 64, 6, 0xd80b0e15);
        if (AntiCheat.isPermanentlyBanned()) {
            DrawUtil.drawCenteredString(context, "\u00A74Banned by Useless Anti-Cheat",
                    this.field_22789 / 2, 32, 0xfff5f7fb);
            DrawUtil.drawCenteredString(context, "You used cheat mods after " + (AntiCheat.getStrikes())
                    + " strikes.", this.field_22789 / 2, 48, 0xff9aa3b5);
            DrawUtil.drawCenteredString(context, "You can no longer use the Useless Client.", this.field_22789 / 2, 60, 0xff9aa3b5);
        } else {
            DrawUtil.drawCenteredString(context, "\u00A7c" + AntiCheat.getBanTitle() + " - this mod counts as a cheat", this.field_22789 / 2, 32, 0xfff5f7fb);
            AntiCheat.BanState state = AntiCheat.getBanState();
            // A null state or an unknown type falls back to the locked message. With type
            // "strike", strike 2 and maxStrikes 3, the line reads "Strike 2 of 3 - at 3 you
            // lose...".
            String info = state == null
                    ? "Multiplayer and the Useless Network stay locked until you remove it."
                    : state.type().equals("warning")
                    ? "This is your warning. Next time: Strike 1 of " + (state.maxStrikes()) + "."
                    : state.type().equals("strike")
                    ? "Strike " + (state.strike()) + " of " + (state.maxStrikes()) + " - at " + (state.maxStrikes()) + " you lose the Useless Client forever."
                    : "Multiplayer and the Useless Network stay locked until you remove it.";
            DrawUtil.drawCenteredString(context, "The Useless Client does not play online with cheats.", this.field_22789 / 2, 48, 0xff9aa3b5);
            DrawUtil.drawCenteredString(context, info, this.field_22789 / 2, 60, 0xff9aa3b5);
        }
        // Rows are 26 tall and 30 apart, starting at y 80, and are drawn only while y stays at or
        // below height minus 60. At height 240, rows go at 80, 110, 140 and 170, and the loop
        // breaks at 200.
        int y = 80;
        for (AntiCheat.Violation violation : AntiCheat.copyViolations()) {
            if (y <= this.field_22790 - 60) {
                DrawUtil.fillRoundedRect(context, panelX + 10, y, panelWidth - 20, 26, 4, 0x40e5484d);
                // Name and reason are each trimmed to the panel width minus 30 so they stay inside
                // their row.
                DrawUtil.drawString(context, this.field_22793.method_27523(violation.name(), panelWidth - 30), panelX + 16, y + 4, 0xfff5f7fb);
                DrawUtil.drawString(context, this.field_22793.method_27523(violation.reason(), panelWidth - 30), panelX + 16, y + 15, 0xff9aa3b5);
                y += 30;
                continue;
            }
            break;
        }
    }
}
