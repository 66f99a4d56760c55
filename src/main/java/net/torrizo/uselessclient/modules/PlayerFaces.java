/*
 * Draws a player's face by UUID. The first call for each UUID asks the client for a skin supplier
 * and caches it, and every draw calls get() on the cached supplier to fetch the current skin.
 */
package net.torrizo.uselessclient.modules;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_11786;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7532;
import net.minecraft.class_9296;

public final class PlayerFaces {
	/**
	 * A concurrent map, so computeIfAbsent creates at most one supplier per UUID; this class never
	 * removes entries.
	 */
	private static final Map<UUID, Supplier<class_11786.class_11787>> skinSuppliers = new ConcurrentHashMap<>();

	private PlayerFaces() {
	}

	public static void drawPlayerFace(class_332 graphics, UUID uuid, int x, int y, int size) {
		class_7532.method_52722(graphics, skinSuppliers
			.computeIfAbsent(uuid, id -> class_310.method_1551().method_73362().method_74050(class_9296.method_73312(id)))
			.get()
			.method_73503(), x, y, size);
	}
}
