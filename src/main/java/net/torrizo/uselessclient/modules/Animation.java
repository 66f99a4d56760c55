/*
 * Holds one keyframed emote: rotation tracks per body part, optional effect triggers and music,
 * and a length and loop flag. parse turns JSON into an instance and caps lengths, names, keyframe
 * counts and angles. toJson writes it back with values rounded to one decimal, and copyWithId
 * forks an instance by round-tripping through those two. sample finds the keyframes around a time
 * and blends them with a smoothstep curve, and it wraps across the end when loop is set.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class Animation {

    /**
     * Fixed order in which parse reads tracks, and keys not listed are ignored; since tracks is a
     * LinkedHashMap, toJson writes parts in this same order.
     */
    public static final List<String> BODY_PARTS = List.of(
            "head", "body", "rightArm", "leftArm", "rightLeg", "leftLeg", "root");
    /** longest allowed animation length; lengths read from JSON are capped to it. */
    public static final int MAX_LENGTH = 600;

    public final String id;
    public String name;
    public final boolean custom;
    public int length;
    public boolean loop;
    public @Nullable JsonObject music;
    public final List<JsonObject> effects = new ArrayList<>();
    /**
     * Each keyframe is {time, x, y, z}, and after parse each list is sorted by time and never
     * empty.
     */
    public final Map<String, List<float[]>> tracks = new LinkedHashMap<>();

    public Animation(String id, String name, boolean custom, int length, boolean loop) {
        this.id = id;
        this.name = name;
        this.custom = custom;
        this.length = length;
        this.loop = loop;
    }

    public static Animation parse(JsonObject json, boolean custom) {
        String id = json.get("id").getAsString();
        String name = json.has("name") ? json.get("name").getAsString() : id;
        // A missing length defaults to 40, and the result lies in 1..MAX_LENGTH, so 0 becomes 1
        // and 1000 becomes 600; this keeps the modulo and divisions in sample off zero.
        int length = Math.max(1, Math.min(MAX_LENGTH, json.has("length") ? json.get("length").getAsInt() : 40));
        if (name.length() > 24) {
            name = name.substring(0, 24);
        }

        Animation animation = new Animation(id, name, custom, length,
                json.has("loop") && json.get("loop").getAsBoolean());

        JsonObject tracks = json.has("tracks") ? json.getAsJsonObject("tracks") : new JsonObject();
        for (String part : BODY_PARTS) {
            if (!tracks.has(part)) {
                continue;
            }
            List<float[]> channel = new ArrayList<>();
            for (JsonElement frame : tracks.getAsJsonArray(part)) {
                JsonArray point = frame.getAsJsonArray();
                // Entries with fewer than four numbers are skipped, and at most 64 keyframes are
                // kept per part, taken in JSON order before sorting.
                if (point.size() >= 4 && channel.size() < 64) {
                    channel.add(new float[] {
                            Math.max(0f, Math.min(length, point.get(0).getAsFloat())),
                            clampRotation(point.get(1).getAsFloat()),
                            clampRotation(point.get(2).getAsFloat()),
                            clampRotation(point.get(3).getAsFloat())});
                }
            }
            // Sorting lets sample assume ascending times; keys with equal times keep their JSON
            // order because List.sort is stable.
            channel.sort((a, b) -> Float.compare(a[0], b[0]));
            if (!channel.isEmpty()) {
                animation.tracks.put(part, channel);
            }
        }
        if (json.has("effects") && json.get("effects").isJsonArray()) {
            for (JsonElement entry : json.getAsJsonArray("effects")) {
                // Effects must pass HitEffects.isValidEffect, are capped at MAX_EFFECTS and are
                // deep-copied, so later edits to the source JSON do not reach the animation.
                if (entry.isJsonObject() && HitEffects.isValidEffect(entry.getAsJsonObject())
                        && animation.effects.size() < HitEffects.MAX_EFFECTS) {
                    animation.effects.add(entry.getAsJsonObject().deepCopy());
                }
            }
        }
        if (json.has("music") && json.get("music").isJsonObject()) {
            JsonObject music = json.getAsJsonObject("music");
            // Music is kept only when its hash is exactly 40 lowercase hex characters; otherwise
            // the whole music object is dropped.
            if (music.has("hash") && music.get("hash").getAsString().matches("[0-9a-f]{40}")) {
                animation.music = music.deepCopy();
            }
        }
        return animation;
    }

    /** non-finite angles would corrupt the render transform - reject them at the parse boundary. */
    private static float clampRotation(float degrees) {
        return Float.isFinite(degrees) ? Math.max(-720f, Math.min(720f, degrees)) : 0f;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", this.id);
        json.addProperty("name", this.name);
        json.addProperty("length", this.length);
        json.addProperty("loop", this.loop);
        JsonObject tracks = new JsonObject();
        this.tracks.forEach((part, channel) -> {
            JsonArray frames = new JsonArray();
            for (float[] point : channel) {
                JsonArray frame = new JsonArray();
                for (float value : point) {
                    // Rounds to one decimal, so 12.345 becomes 12.3; a round trip through parse
                    // can therefore shift times and angles slightly.
                    frame.add(Math.round(value * 10f) / 10f);
                }
                frames.add(frame);
            }
            tracks.add(part, frames);
        });
        json.add("tracks", tracks);
        if (this.music != null) {
            json.add("music", this.music.deepCopy());
        }
        if (!this.effects.isEmpty()) {
            JsonArray array = new JsonArray();
            this.effects.forEach(effect -> array.add(effect.deepCopy()));
            json.add("effects", array);
        }
        return json;
    }

    /** independent copy with a new id and name. */
    public Animation copyWithId(String id, String name) {
        // Round-tripping through toJson and parse gives fresh keyframe arrays, so edits to the
        // fork leave this instance untouched, but values pass through the rounding and parse
        // limits.
        Animation copy = parse(toJson(), true);
        Animation fork = new Animation(id, name, true, copy.length, copy.loop);
        fork.tracks.putAll(copy.tracks);
        fork.music = copy.music;
        copy.effects.forEach(effect -> fork.effects.add(effect.deepCopy()));
        return fork;
    }

    private static float smoothstep(float t) {
        return t * t * (3f - 2f * t);
    }

    /** {x, y, z} rotation of a part, or null when the part has no keyframe track. */
    public float @Nullable [] sample(String part, float time) {
        List<float[]> channel = this.tracks.get(part);
        if (channel == null || channel.isEmpty()) {
            return null;
        }
        if (this.loop) {
            // Wraps any time, negatives included, into 0..length; with length 40, -5 maps to 35
            // and 85 maps to 5.
            time = ((time % this.length) + this.length) % this.length;
        }
        float[] first = channel.getFirst();
        float[] last = channel.getLast();
        if (channel.size() == 1 || time <= first[0]) {
            // when looping, the time before the first key blends in from the last key
            if (this.loop && channel.size() > 1 && time < first[0]) {
                // The gap spans the loop end, from the last key to length and then from zero to
                // the first key. With length 40, last at 30 and first at 10, span is 20, and time
                // 5 gives t = 15/20 = 0.75.
                float span = this.length - last[0] + first[0];
                return interpolate(last, first, span <= 0f ? 1f : (time + this.length - last[0]) / span);
            }
            return new float[] {first[1], first[2], first[3]};
        }
        if (time >= last[0]) {
            if (this.loop) {
                float span = this.length - last[0] + first[0];
                return interpolate(last, first, span <= 0f ? 1f : (time - last[0]) / span);
            }
            return new float[] {last[1], last[2], last[3]};
        }
        for (int i = 0; i < channel.size() - 1; i++) {
            float[] a = channel.get(i);
            float[] b = channel.get(i + 1);
            if (time >= a[0] && time <= b[0]) {
                // Neighbours with equal times would divide by zero, so t jumps straight to the
                // later key.
                float t = b[0] == a[0] ? 1f : (time - a[0]) / (b[0] - a[0]);
                return interpolate(a, b, t);
            }
        }
        // Reached only when no pair brackets the time, as with a NaN time, so the last key is
        // held.
        return new float[] {last[1], last[2], last[3]};
    }

    private static float[] interpolate(float[] a, float[] b, float t) {
        // t is clamped to 0..1 and then eased so motion starts and stops gently; 0.5 stays 0.5
        // while 0.25 becomes 0.15625.
        t = smoothstep(Math.max(0f, Math.min(1f, t)));
        return new float[] {
                a[1] + (b[1] - a[1]) * t,
                a[2] + (b[2] - a[2]) * t,
                a[3] + (b[3] - a[3]) * t};
    }
}
