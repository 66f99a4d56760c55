package net.torrizo.uselessclient.modules;

import org.jspecify.annotations.Nullable;

/**
 * Emote state attached to a player model.
 */
public interface EmoteHolder {
    /**
     * The emote may be null; the time and weight are stored with it.
     */
    void useless$setEmote(@Nullable Animation emote, float time, float weight);

    @Nullable Animation useless$emote();

    float useless$time();

    float useless$weight();
}
