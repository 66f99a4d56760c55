// Stand-in for Minecraft's Entity (intermediary class_1297).
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final class_1299<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    protected class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    protected String name = "Entity";
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private boolean removed, onGround, invisible, noGravity, sprinting, sneaking;
    private final class_5819 random = class_5819.method_43047();
    public double field_6014, field_6036, field_5969;
    public int field_6012;
    public double field_6017;

    public class_1297(class_1299<?> type, class_1937 world) { this.type = type; this.world = world; }

    public class_1299<?> method_5864() { return type; }
    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public class_1937 method_73183() { return world; }
    public class_5819 method_59922() { return random; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_73189() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public class_1923 method_31476() { return new class_1923((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4); }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public class_243 method_18798() { return velocity; }
    public void method_18800(double vx, double vy, double vz) { velocity = new class_243(vx, vy, vz); }
    public void method_5859(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void method_5641(double x, double y, double z, float yaw, float pitch) { method_5859(x, y, z); this.yaw = yaw; this.pitch = pitch; method_22862(); }
    public void method_22862() { field_6014 = x; field_6036 = y; field_5969 = z; }
    /**
     * Moves by the raw offset with no collision checks and ignores the movement type, unlike
     * Minecraft's move, which clips against blocks.
     */
    public void method_5784(class_1313 type, class_243 movement) { method_5859(x + movement.field_1352, y + movement.field_1351, z + movement.field_1350); }
    public void method_5872(double dx, double dy) { yaw += (float) dx * 0.15F; pitch = Math.max(-90F, Math.min(90F, pitch + (float) dy * 0.15F)); }
    public void method_31472() { removed = true; if (world != null) world.entities.remove(this); }
    public boolean method_31481() { return removed; }
    public boolean method_5805() { return !removed; }
    public boolean method_24828() { return onGround; }
    public boolean method_5767() { return invisible; }
    public void method_5648(boolean invisible) { this.invisible = invisible; }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
    /**
     * The sneaking and on-ground flags have no setter in this stub, so both stay false.
     */
    public boolean method_5715() { return sneaking; }
    public boolean method_5681() { return false; }
    /**
     * Entities never ride anything in this stub, so no vehicle is ever reported or returned.
     */
    public boolean method_5765() { return false; }
    public class_1297 method_5854() { return null; }
    public boolean method_5722(class_1297 other) { return false; }
    public class_268 method_5781() { return null; }
    public int method_22861() { return 0xFFFFFF; }
    public boolean method_32314() { return false; }
    /**
     * Plays nothing in this stub; Minecraft's version emits the sound in the world.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) { }
    public float method_17681() { return type == null ? 0.6F : type.width; }
    public float method_17682() { return type == null ? 1.8F : type.height; }
    public float method_5751() { return method_17682() * 0.85F; }
    public class_243 method_33571() { return new class_243(x, y + method_5751(), z); }
    /**
     * Ignores tickDelta and uses the current position, where Minecraft interpolates from the last
     * tick's position.
     */
    public class_243 method_5836(float tickDelta) { return method_33571(); }
    public class_238 method_5829() { double w = method_17681() / 2.0; return new class_238(x - w, y, z - w, x + w, y + method_17682(), z + w); }
    /**
     * tickDelta is ignored here; Minecraft interpolates pitch and yaw before building the vector.
     */
    public class_243 method_5828(float tickDelta) {
        double p = Math.toRadians(pitch), q = Math.toRadians(-yaw);
        return new class_243(Math.sin(q) * Math.cos(p), -Math.sin(p), Math.cos(q) * Math.cos(p));
    }
    public double method_5649(double x, double y, double z) { double a = this.x - x, b = this.y - y, c = this.z - z; return a * a + b * b + c * c; }
    public float method_5739(class_1297 other) { return (float) Math.sqrt(method_5649(other.x, other.y, other.z)); }
}
