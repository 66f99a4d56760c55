package net.torrizo.uselessclient.modules;

import de.keksuccino.rinku.binarydownload.RinkuDownloadListener;

/**
 * Exposes the progress of Rinku's binary download.
 */
public final class LoadingAnimation {

    private LoadingAnimation() {
    }

    /**
     * @return the progress reported by Rinku's download listener
     */
    public static float progress() {
        // Read fresh on every call, so each caller sees the listener's current progress.
        return RinkuDownloadListener.INSTANCE.getProgress();
    }
}
