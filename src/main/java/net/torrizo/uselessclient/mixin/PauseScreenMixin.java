/*
 * Adds client buttons to the pause screen after its init. A UselessAI launcher goes in the
 * bottom-right corner, and a single row holds a main settings button followed by 24-wide icon
 * buttons. The icons are the HUD editor and emotes, plus Spotify and world sharing when those
 * apply. The main button shrinks by 26 for each icon, so the row always spans 204 pixels centered
 * on the screen.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_7919;
import net.torrizo.uselessclient.modules.ActionButton;
import net.torrizo.uselessclient.modules.AiScreen;
import net.torrizo.uselessclient.modules.ClientSettings;
import net.torrizo.uselessclient.modules.HudEditorScreen;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.ScreenFactory;
import net.torrizo.uselessclient.modules.SpotifyModule;
import net.torrizo.uselessclient.modules.UselessAiModule;
import net.torrizo.uselessclient.modules.WorldPublisher;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_433.class)
public abstract class PauseScreenMixin extends class_437 {

    @Shadow
    @Final
    private boolean field_19319;

    protected PauseScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void useless$addButtons(CallbackInfo ci) {
        ClientSettings settings = ModuleManager.getModule(ClientSettings.class);
        // Nothing is added unless field_19319 is true, the settings module exists, and its
        // pauseButton setting is on.
        if (!this.field_19319 || settings == null || !settings.pauseButton.getValue()) return;

        // The row sits a quarter of the way down plus 150, but never lower than 30 above the
        // bottom. For height 240 that is min(210, 210) = 210, and for height 480 it is min(450,
        // 270) = 270.
        int rowY = Math.min(this.field_22790 - 30, this.field_22790 / 4 + 150);
        boolean canShare = WorldPublisher.isSingleplayerServerRunning();

        //one big Useless button + a row of quick icons: HUD editor, Emotes,
        //and (when shown) Spotify + world publish
        SpotifyModule spotify = ModuleManager.getModule(SpotifyModule.class);
        boolean showSpotify = spotify != null && spotify.isEnabled();
        int icons = 2 + (canShare ? 1 : 0) + (showSpotify ? 1 : 0); //hud editor + emotes
        // For example, with both sharing and Spotify shown, icons is 4 and mainWidth is 204 - 104
        // = 100. With icons at 3 the width is 126, and with only the two fixed icons it is 152.
        int mainWidth = 204 - icons * 26;

        //UselessAI launcher in the bottom-right corner
        UselessAiModule ai = ModuleManager.getModule(UselessAiModule.class);
        if (ai != null && ai.isEnabled() && ai.showButtonSetting.getValue()) {
            // The launcher is 84 by 20, placed 92 pixels from the right edge and 28 from the
            // bottom.
            this.method_37063(new ActionButton(this.field_22789 - 92, this.field_22790 - 28, 84, 20,
                    "✦ UselessAI", true, () -> this.field_22787.method_1507(new AiScreen(this))));
        }

        //label shortens to just "USELESS" when the button is narrow
        this.method_37063(new ActionButton(this.field_22789 / 2 - 102, rowY, mainWidth,
                20,
                mainWidth >= 110 ? "USELESS SETTINGS" : "USELESS",
                true, () -> this.field_22787.method_1507(ScreenFactory.modsScreen(this))));

        // Icons start 2 pixels after the main button, and each step of 26 is a 24-wide icon plus a
        // 2-pixel gap. The last icon therefore ends at width/2 + 102.
        int x = this.field_22789 / 2 - 102 + mainWidth + 2;
        addIcon(x, rowY, "✥", "HUD editor",
                () -> this.field_22787.method_1507(new HudEditorScreen(this)));
        x += 26;
        addIcon(x, rowY, "☺", "Emotes",
                () -> this.field_22787.method_1507(ScreenFactory.emotesScreen(this)));
        x += 26;
        // x advances only when the Spotify icon is shown, so the share icon moves left to fill the
        // gap when Spotify is absent.
        if (showSpotify) {
            addIcon(x, rowY, "♫", "Spotify & Deezer", () -> SpotifyModule.openBrowser(this));
            x += 26;
        }
        if (canShare) {
            addIcon(x, rowY, "👥", "Invite friends to this world",
                    () -> this.field_22787.method_1507(ScreenFactory.openWorldScreen(this)));
        }
    }

    @Unique
    private void addIcon(int x, int y, String glyph, String tooltip, Runnable action) {
        // Icon buttons are 24 by 20 and carry their tooltip text. The caller's 26-pixel step
        // provides the spacing between them.
        ActionButton button = new ActionButton(x, y, 24, 20, glyph, false, action);
        button.method_47400(class_7919.method_47407(class_2561.method_43470(tooltip)));
        this.method_37063(button);
    }
}
