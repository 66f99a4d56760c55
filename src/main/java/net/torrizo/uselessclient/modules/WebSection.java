/*
 * Sections report JSON state through buildState and take named actions with a JSON payload through
 * apply; by default they return no delta, aren't persistent and getPollInterval returns 20.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;

public interface WebSection {
    String getId();

    JsonObject buildState(ScreenFactory factory);

    default JsonObject buildDelta(ScreenFactory f) {
        return null;
    }

    void apply(String action, JsonObject payload, ScreenFactory factory);

    default boolean isPersistent() {
        return false;
    }

    default int getPollInterval() {
        return 20;
    }

    default void onSync() {
    }
}
