// Stand-in for Fabric's CustomValue.
package net.fabricmc.loader.api.metadata;

public class CustomValue {
    public static class CvObject {
    }
    public static class CvType {
    }
}
