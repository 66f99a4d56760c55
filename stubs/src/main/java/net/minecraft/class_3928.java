// Stand-in for Minecraft's DownloadingTerrainScreen (intermediary class_3928).
package net.minecraft;

public class class_3928 extends class_437 {
    public static class class_9678 {
    }
}
