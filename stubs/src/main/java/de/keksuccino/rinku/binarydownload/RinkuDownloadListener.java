// Stand-in for Rinku's RinkuDownloadListener.
package de.keksuccino.rinku.binarydownload;

public class RinkuDownloadListener {
}
