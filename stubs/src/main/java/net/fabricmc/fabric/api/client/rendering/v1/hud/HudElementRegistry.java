// Stand-in for Fabric's HudElementRegistry.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

public class HudElementRegistry {
}
