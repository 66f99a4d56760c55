package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

/**
 * Server-Safe Mode: turns the server-safe restriction on while enabled and off
 * again when disabled.
 */
public class ServerSafeModule extends Module {

    public ServerSafeModule() {
        super("serversafe", "Server-Safe Mode", "Blocks features some servers don't allow: Shield Colors, Enemy Shield Status, No Fire / Low Fire, Custom Fog, Minimap", () -> class_1802.field_8077, Category.PVP, Category.UTILITY);
        this.hidden = true;
    }

    @Override
    protected void onEnable() {
        // The global restriction follows this module's state: on when enabled, off when disabled.
        setGloballyDisabled(true);
    }

    @Override
    protected void onDisable() {
        setGloballyDisabled(false);
    }
}
