/*
 * Static helpers that draw the local player as a posed model inside a GUI rectangle with an emote
 * frame applied, and that work out which frame of an animation to show from a start timestamp.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public final class EmoteRenderer {

  private EmoteRenderer() {
  }

  public static float getFrameIndex(Animation animation, long startTime) {
    // The elapsed time is counted in 50 ms steps. For a non-looping animation of length 40 the
    // cycle is 52, so after 46 steps it returns min(46, 40) = 40.
    float seconds = (System.nanoTime() - startTime) / 50_000_000f;
    // Non-looping animations hold their last frame for 12 extra ticks before restarting
    float totalFrames = animation.loop ? animation.length : animation.length + 12;
    return Math.min(seconds % totalFrames, animation.length);
  }

  public static void renderPlayerEmote(
    class_332 graphics,
    int x1,
    int y1,
    int x2,
    int y2,
    int scale,
    @Nullable Animation animation,
    float frame,
    float rotationDegrees) {
    class_310 client = class_310.method_1551();
    class_746 player = client.field_1724;
    if (player == null) {
      return;
    }

    // A half turn about Z flips the model upright for the GUI, and a small tilt about X looks
    // slightly down on it.
    Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
    Quaternionf cameraOrientation = new Quaternionf().rotateX((float) Math.toRadians(-8.0));
    pose.mul(cameraOrientation);

    class_10017 state = client.method_1561().method_3953(player).method_62425(player, 1.0F);
    // Full brightness
    state.field_61820 = 15728880;
    // The render state is reset before drawing so that world effects from the live player do not
    // show in the menu.
    state.field_61823.clear();
    state.field_61821 = 0;
    state.field_53337 = null;
    if (state instanceof class_10042 avatarState) {
      avatarState.field_53446 = 180.0F + rotationDegrees;
      avatarState.field_53447 = 0.0F;
      avatarState.field_53448 = 0.0F;
      // Dividing field_53329 and field_53330 by field_53453 and then setting it to 1 keeps those
      // values and the later translation consistent at unit scale.
      avatarState.field_53329 /= avatarState.field_53453;
      avatarState.field_53330 /= avatarState.field_53453;
      avatarState.field_53453 = 1.0F;
    }
    // A null animation is passed with weight 0, so the model renders without any emote pose.
    if (state instanceof class_10055) {
      ((EmoteHolder) state).useless$setEmote(animation, frame, animation == null ? 0.0F : 1.0F);
    }

    // Raises the model by half of field_53330 plus 1/16 so it sits within the box.
    Vector3f translation = new Vector3f(0.0F, state.field_53330 / 2.0F + 0.0625F, 0.0F);
    graphics.method_70856(state, scale, translation, pose, cameraOrientation, x1, y1, x2, y2);
  }
}
