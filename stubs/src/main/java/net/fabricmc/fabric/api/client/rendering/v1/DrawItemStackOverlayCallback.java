// Stand-in for Fabric's DrawItemStackOverlayCallback.
package net.fabricmc.fabric.api.client.rendering.v1;

public class DrawItemStackOverlayCallback {
}
