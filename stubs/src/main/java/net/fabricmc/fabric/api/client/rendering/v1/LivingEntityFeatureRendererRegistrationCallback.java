// Stand-in for Fabric's LivingEntityFeatureRendererRegistrationCallback.
package net.fabricmc.fabric.api.client.rendering.v1;

public class LivingEntityFeatureRendererRegistrationCallback {
    public static class RegistrationHelper {
    }
}
