/*
 * Lists the Java Sound mixers that support a capture or playback line in a given format, and gets
 * such a line from a mixer chosen by name. Either falls back to the system default line, which can
 * still throw LineUnavailableException to the caller.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import org.jspecify.annotations.Nullable;

/* Lists and opens audio devices through Java Sound. */
public final class AudioDevices {

	private AudioDevices() {}

	private static List<String> findMixersSupporting(Class<?> lineType, AudioFormat format) {
		List<String> names = new ArrayList<>();
		DataLine.Info info = new DataLine.Info(lineType, format);
		for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
			try {
				// Names are deduplicated, matching findMixerByName, which returns the first mixer
				// with a given name; mixers that throw a runtime exception are skipped.
				if (AudioSystem.getMixer(mixerInfo).isLineSupported(info) && !names.contains(mixerInfo.getName())) {
					names.add(mixerInfo.getName());
				}
			} catch (RuntimeException ignored) {}
		}
		return names;
	}

	/** Devices on which capture in the given format is possible. */
	public static List<String> listCaptureDevices(AudioFormat format) {
		return findMixersSupporting(TargetDataLine.class, format);
	}

	public static List<String> listPlaybackDevices(AudioFormat format) {
		return findMixersSupporting(SourceDataLine.class, format);
	}

	private static Mixer.@Nullable Info findMixerByName(String name) {
		// Null or empty means "use the default", so the callers skip straight to AudioSystem.
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
			if (mixerInfo.getName().equals(name)) {
				return mixerInfo;
			}
		}
		return null;
	}

	/** Opens the capture device by name; if it is not found or fails to open, the system default (also for a null or empty name). */
	public static TargetDataLine openCaptureLine(String name, AudioFormat format) throws LineUnavailableException {
		Mixer.Info mixer = findMixerByName(name);
		if (mixer != null) {
			try {
				// A failure on the named mixer falls through to the default. The line comes from
				// getLine, which does not open it, so the caller must still open it.
				return (TargetDataLine) AudioSystem.getMixer(mixer).getLine(new DataLine.Info(TargetDataLine.class, format));
			} catch (LineUnavailableException | IllegalArgumentException ignored) {}
		}
		return AudioSystem.getTargetDataLine(format);
	}

	/**
	 * Same lookup and fallback as openCaptureLine, for playback lines.
	 */
	public static SourceDataLine openPlaybackLine(String name, AudioFormat format) throws LineUnavailableException {
		Mixer.Info mixer = findMixerByName(name);
		if (mixer != null) {
			try {
				return (SourceDataLine) AudioSystem.getMixer(mixer).getLine(new DataLine.Info(SourceDataLine.class, format));
			} catch (LineUnavailableException | IllegalArgumentException ignored) {}
		}
		return AudioSystem.getSourceDataLine(format);
	}
}
