/*
 * Shows a radial menu of eight emote slots around the screen centre that opens while a key is
 * held. Each render pass advances a fade-in, reads slot names from EmotesModule and draws each
 * slot as a circle holding an animated player model or the emote's name. getSectorAt maps the
 * cursor to a slot index, and rendering, clicks and the key-release check all use it. Releasing
 * the opening key plays the hovered emote and closes the menu; otherwise it stays open for clicks
 * on a slot, the centre (stop) or the editor button, and pressing the key again closes it.
 */
package net.torrizo.uselessclient.modules;

import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

public class EmoteMenuScreen extends class_437 {

  private static final int SLOTS = 8;
  /**
   * 45 degrees per slot. Slot 0 points straight up and the indices run clockwise.
   */
  private static final int SECTOR_DEGREES = 360 / SLOTS;
  /**
   * Each slot's animation clock starts this many milliseconds earlier than the previous slot's, so
   * the models move out of step with each other.
   */
  private static final int MODEL_OFFSET_MS = 151;

  private final int keyCode;

  /**
   * Set the first time the opening key is seen up. Until then, key presses do not close the menu.
   */
  private boolean keyReleased;
  private final long openTime = System.nanoTime();
  private float openProgress;

  public EmoteMenuScreen(int keyCode) {
    super(class_2561.method_43470("Emotes"));
    this.keyCode = keyCode;
  }

  private int getOuterRadius() {
    // Clamped to 50..96. For example, a height of 200 gives 100 - 44 = 56, and a height of 300
    // gives 106, clamped to 96.
    return Math.max(50, Math.min(96, this.field_22790 / 2 - 44));
  }

  private int getInnerRadius() {
    // Keeps the 34:96 ratio with integer division, so an outer radius of 56 gives 1904 / 96 = 19.
    return getOuterRadius() * 34 / 96;
  }

  private int getMenuTop() {
    // Sits 38 px below the ring but never closer than 20 px to the bottom edge; with height 200
    // the values are 194 and 180, so it returns 180.
    return Math.min(this.field_22790 / 2 + getOuterRadius() + 38, this.field_22790 - 20);
  }

  private EmotesModule getEmoteConfig() {
    return ModuleManager.getModule(EmotesModule.class);
  }

  @Override
  public boolean method_25421() {
    return false;
  }

  @Override
  public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
    graphics.method_25294(0, 0, this.field_22789, this.field_22790, DrawUtil.withAlpha(0x90000000, openProgress));
  }

  private int getSectorAt(double mouseX, double mouseY) {
    double dx = mouseX - this.field_22789 / 2.0;
    double dy = mouseY - this.field_22790 / 2.0;
    double distance = Math.sqrt(dx * dx + dy * dy);
    // Returns -1 inside the hub or more than 30 px beyond the ring, so every caller must check for
    // a negative index.
    if (distance < getInnerRadius() || distance > getOuterRadius() + 30) {
      return -1;
    }

    // Swapping the arguments and negating dy measures the angle clockwise from straight up. Adding
    // half a sector centres each sector on its slot: directly right gives 90 + 360 + 22.5 = 472.5,
    // then 112.5 mod 360, and floor(112.5 / 45) = 2.
    double angle = Math.atan2(dx, -dy);
    double degrees = (Math.toDegrees(angle) + 360.0 + SECTOR_DEGREES / 2.0) % 360.0;
    return (int) Math.floor(degrees / SECTOR_DEGREES);
  }

  @Override
  public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
    // Grows by a quarter of delta per frame up to 1, so the fade and the pop from 0.85 to 1.0
    // scale finish once the deltas add up to 4.
    openProgress = Math.min(1.0f, openProgress + delta * 0.25f);
    super.method_25394(graphics, mouseX, mouseY, delta);

    int centerX = this.field_22789 / 2;
    int centerY = this.field_22790 / 2;
    float popScale = 0.85f + openProgress * 0.15f;
    List<String> slots = getEmoteConfig().getSlots();
    int hovered = getSectorAt(mouseX, mouseY);

    for (int index = 0; index < SLOTS; index++) {
      double angle = Math.toRadians(index * SECTOR_DEGREES);
      int slotX = centerX + (int) (Math.sin(angle) * ((getInnerRadius() + getOuterRadius()) / 2.0) * popScale);
      int slotY = centerY - (int) (Math.cos(angle) * ((getInnerRadius() + getOuterRadius()) / 2.0) * popScale);
      // getSlots must supply at least SLOTS entries, because it is indexed directly here and in
      // playEmote.
      Animation emote = EmoteManager.findEmote(slots.get(index));
      boolean active = index == hovered;
      int size = getOuterRadius() * 25 / 96;
      int radius = active ? size + 2 : size;
      DrawUtil.fillCircle(
        graphics,
        slotX,
        slotY,
        radius,
        DrawUtil.withAlpha(active ? 0xFF3B82F6 : 0xE0131722, openProgress));

      if (active) {
        DrawUtil.fillCircle(graphics, slotX, slotY, size - 1, DrawUtil.withAlpha(0xF01B2130, openProgress));
      }

      if (emote == null) {
        DrawUtil.drawCenteredString(
          graphics,
          "—",
          slotX,
          slotY - 4,
          DrawUtil.withAlpha(0xFF5E6779, openProgress));
        continue;
      }

      // Player models are drawn only once the fade passes 0.6; before that, or without a player,
      // the name is shown trimmed to the circle's width.
      if (field_22787.field_1724 != null && openProgress > 0.6f) {
        EmoteRenderer.renderPlayerEmote(
          graphics,
          slotX - size,
          slotY - size + 1,
          slotX + size,
          slotY + size - 1,
          Math.max(10, size * 4 / 5),
          emote,
          EmoteRenderer.getFrameIndex(emote, openTime - index * MODEL_OFFSET_MS * 1_000_000L),
          15.0f);
      } else {
        DrawUtil.drawCenteredString(
          graphics,
          field_22793.method_27523(emote.name, size * 2 - 4),
          slotX,
          slotY - 4,
          DrawUtil.withAlpha(0xFFF5F7FB, openProgress));
      }
    }

    DrawUtil.fillCircle(
      graphics,
      centerX,
      centerY,
      getInnerRadius() - 6,
      DrawUtil.withAlpha(0xD80B0E15, openProgress));
    boolean stopEnabled = EmoteManager.isPlayingEmote();
    DrawUtil.drawCenteredString(
      graphics,
      stopEnabled ? "Stop" : "Emotes",
      centerX,
      centerY - 4,
      DrawUtil.withAlpha(stopEnabled ? 0xFFFF6B6B : 0xFF9AA3B5, openProgress));
    // The hint text only changes when the hovered slot actually holds an emote.
    DrawUtil.drawCenteredString(
      graphics,
      hovered < 0 || EmoteManager.findEmote(slots.get(hovered)) == null
        ? "Release or click to play"
        : EmoteManager.findEmote(slots.get(hovered)).name,
      centerX,
      getMenuTop() - 14,
      DrawUtil.withAlpha(0xFFF5F7FB, openProgress));

    boolean editor = isOverMenuButton(mouseX, mouseY);
    DrawUtil.fillRoundedRect(
      graphics,
      centerX - 50,
      getMenuTop(),
      100,
      18,
      4,
      editor ? 0xFF5B9BFF : 0xFF3B82F6);
    DrawUtil.drawCenteredString(graphics, "Emote Menu", centerX, getMenuTop() + 5, 0xFFF5F7FB);
  }

  private boolean isOverMenuButton(double mouseX, double mouseY) {
    return DrawUtil.isInside(mouseX, mouseY, this.field_22789 / 2 - 50, getMenuTop(), 100, 18);
  }

  @Override
  public void method_25393() {
    // Runs only once. If the hovered sector is empty or outside the ring, the menu stays open and
    // waits for a click.
    if (!keyReleased && !class_3675.method_15987(field_22787.method_22683(), keyCode)) {
      keyReleased = true;
      if (playEmote(getSectorAt(
        field_22787.field_1729.method_68879(field_22787.method_22683()),
        field_22787.field_1729.method_68883(field_22787.method_22683())))) {
        method_25419();
      }
    }
  }

  private boolean playEmote(int index) {
    if (index < 0) {
      return false;
    }

    @Nullable
    Animation emote = EmoteManager.findEmote(getEmoteConfig().getSlots().get(index));
    if (emote == null) {
      return false;
    }

    EmoteManager.startEmote(emote);
    return true;
  }

  @Override
  public boolean method_25402(class_11909 click, boolean doubled) {
    if (isOverMenuButton(click.comp_4798(), click.comp_4799())) {
      field_22787.method_1507(ScreenFactory.emotesScreen(null));
      return true;
    }

    int index = getSectorAt(click.comp_4798(), click.comp_4799());
    // An index of -1 also means "too far out", so the distance check picks out clicks on the
    // centre hub, which stop the current emote.
    if (index < 0
      && Math.hypot(click.comp_4798() - this.field_22789 / 2.0, click.comp_4799() - this.field_22790 / 2.0) < getInnerRadius()) {
      EmoteManager.stopEmote();
      method_25419();
      return true;
    }

    if (playEmote(index)) {
      method_25419();
      return true;
    }

    return super.method_25402(click, doubled);
  }

  @Override
  public boolean method_25404(class_11908 keyEvent) {
    // Pressing the opening key again closes the menu, but only after it has been released once;
    // this stops the held key from closing the menu straight away.
    if (keyEvent.comp_4795() == keyCode && keyReleased) {
      method_25419();
      return true;
    }

    return super.method_25404(keyEvent);
  }
}
