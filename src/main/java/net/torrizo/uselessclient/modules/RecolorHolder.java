/*
 * Holds at most one listener; recolor forwards a colour to it and does nothing while none is set.
 */
package net.torrizo.uselessclient.modules;

import org.jspecify.annotations.Nullable;

public final class RecolorHolder {
	public static @Nullable Recolorer listener;

	private RecolorHolder() {
	}

	public static void recolor(int color) {
		if (listener != null)
			listener.useless$recolor(color);
	}

	public interface Recolorer {
		void useless$recolor(int color);
	}
}
