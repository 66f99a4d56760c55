/*
 * Extends the disconnect screen with a reconnect button and an automatic countdown. The init hook
 * stamps useless$opened with the current time when it adds the button. The render override reads
 * that stamp each frame; once the module's delay has passed, it raises attemptCount and calls
 * ServerTracker.reconnect. A stamp of 0 means no countdown is running, both before init sets it
 * and after a reconnect fires, so each stamp can trigger at most one reconnect.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_419;
import net.minecraft.class_437;
import net.minecraft.class_8667;
import net.torrizo.uselessclient.modules.ActionButton;
import net.torrizo.uselessclient.modules.DrawUtil;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.ReconnectModule;
import net.torrizo.uselessclient.modules.ServerTracker;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a reconnect button and draws a countdown for the automatic reconnect
 * timer on the disconnect screen.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_419.class)
public abstract class DisconnectedScreenMixin extends class_437 {

    /**
     * Layout that receives the reconnect button.
     */
    @Shadow @Final private class_8667 field_44552;
    /**
     * Wall-clock milliseconds when the button was added; 0 until then and after a countdown fires.
     */
    @Unique
    private long useless$opened;

    /**
     * Required only because the mixin extends class_437; it matches the super constructor and is
     * not called by the hooks here.
     */
    protected DisconnectedScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * Adds a reconnect button when the Reconnect module is active and a
     * server to reconnect to is known.
     */
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void useless$reconnectButton(CallbackInfo ci) {
        ReconnectModule module = ModuleManager.getModule(ReconnectModule.class);
        if (module == null || !module.isActive() || !ServerTracker.isConnected()) {
            return;
        }
        // The stamp is set only in this branch, so if the module is inactive at init the render
        // override never counts down.
        this.useless$opened = System.currentTimeMillis();
        ActionButton button = new ActionButton(0, 0, 200, 20, "Reconnect", true, ServerTracker::reconnect);
        this.field_44552.method_52736(button);
        this.method_37063(button);
        this.field_44552.method_48222();
        this.method_48640();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The screen draws first, so the countdown text lands on top of it.
        super.method_25394(context, mouseX, mouseY, delta);

        ReconnectModule module = ModuleManager.getModule(ReconnectModule.class);
        if (module == null || !module.isActive() || !module.autoReconnect.getValue()
                || !ServerTracker.isConnected() || this.useless$opened == 0L) {
            return;
        }

        // Stop counting once the configured attempt cap is reached.
        if (module.attemptCount >= module.attempts.getValue()) {
            // attemptCount is not reset here, so once the cap is reached this message replaces the
            // countdown on every later frame.
            DrawUtil.drawCenteredString(context,
                    "Gave up after " + module.attemptCount + " attempts",
                    this.field_22789 / 2, this.field_22790 - 20, 0xFF9AA3B5);
            return;
        }

        // Example: delay 5000 ms and screen opened 1200 ms ago gives remaining = 3800.
        long remaining = module.getReconnectDelayMillis() - (System.currentTimeMillis() - this.useless$opened);
        if (remaining <= 0) {
            // Time is up: count the attempt and reconnect.
            this.useless$opened = 0L;
            module.attemptCount++;
            ServerTracker.reconnect();
            return;
        }
        // The seconds value rounds up: remaining 3800 shows 3800 / 1000 + 1 = 4, and 1 ms still
        // shows 1.
        String text = "Reconnecting to server (attempt " + (module.attemptCount + 1)
                + ") in " + (remaining / 1000 + 1) + " seconds";
        DrawUtil.drawCenteredString(context, text, this.field_22789 / 2, this.field_22790 - 20, 0xFF3B82F6);
    }
}
