/*
 * Remembers the last connection target in three volatile static fields. remember sets them, and
 * canReconnect, name and reconnect read them. reconnect passes the stored address and data to
 * class_412.method_36877 together with a screen to return to.
 */
package net.torrizo.sessionkeeper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;

/**
 * Merkt sich, zu welchem Server zuletzt verbunden wurde – für das Wiederverbinden.
 *
 * <p>Gespeichert wird direkt das, was zum Verbinden gebraucht wird (Adresse und
 * Server-Datensatz), nicht nur der Name.</p>
 */
@Environment(EnvType.CLIENT)
public final class LastServer {

    private static volatile class_437 parent;
    private static volatile class_639 address;
    private static volatile class_642 data;

    private LastServer() {
    }

    public static void remember(class_437 parentScreen, class_639 serverAddress, class_642 serverData) {
        parent = parentScreen;
        address = serverAddress;
        data = serverData;
    }

    public static boolean canReconnect() {
        return address != null && data != null;
    }

    public static String name() {
        class_642 d = data;
        // data is read once into d so every check uses the same object. The result is "?" when
        // nothing was remembered, otherwise field_3752 unless it is null or blank, and then
        // field_3761.
        return d == null ? "?" : (d.field_3752 != null && !d.field_3752.isBlank() ? d.field_3752 : d.field_3761);
    }

    public static void reconnect() {
        class_310 mc = class_310.method_1551();
        // Without an instance, or without both an address and data, nothing happens.
        if (mc == null || !canReconnect()) {
            return;
        }
        // If no parent screen was remembered, mc.field_1755 is used instead.
        class_437 back = parent != null ? parent : mc.field_1755;
        SessionKeeperClient.LOG.info("Reconnecting to {}", name());
        class_412.method_36877(back, mc, address, data, false, null);
    }
}
