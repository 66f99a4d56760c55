// Stand-in for Rinku's RinkuDownloadListener: progress (0..1) of the browser binaries download; nothing is downloaded here.
package de.keksuccino.rinku.binarydownload;

public class RinkuDownloadListener {
    public static final RinkuDownloadListener INSTANCE = new RinkuDownloadListener();

    private float progress;

    /**
     * Stays 0; Rinku's climbs to 1.
     */
    public float getProgress() { return progress; }
}
