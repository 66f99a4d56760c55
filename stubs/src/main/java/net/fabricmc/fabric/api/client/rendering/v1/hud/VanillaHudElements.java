// Stand-in for Fabric's VanillaHudElements.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

public class VanillaHudElements {
}
