/*
 * Shows the current server address in a box, with an optional server icon and the time since the
 * address last changed. onTick watches method_1558 for a new address, resets the play-time clock,
 * and loads the icon bytes into a texture under one fixed id. render reads that shared state to
 * build the label, size the box, and draw icon and text. Singleplayer shows a fixed label instead.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_642;

public class ServerAddressHud extends HudModule {
    /**
     * A single texture id is reused, so each newly loaded icon replaces the previous one.
     */
    private static final class_2960 serverIconId = class_2960.method_60655("uselessclient", "server_icon");

    private final BooleanSetting showIcon = addBooleanSetting("show_icon", "Show icon", true);
    private final BooleanSetting showPlayTime = addBooleanSetting("show_play_time", "Show Play Time", true);
    private final BooleanSetting showHours = (BooleanSetting) addBooleanSetting("show_hours", "Show Hours", true).visibleWhen(showPlayTime::getValue);
    private final BooleanSetting showSeconds = (BooleanSetting) addBooleanSetting("show_seconds", "Show Seconds", true).visibleWhen(showPlayTime::getValue);

    /**
     * Address seen on the last tick. It is compared on each tick to detect a change.
     */
    private String lastAddress;
    /**
     * Wall-clock millisecond time of the last address change, which play time is counted from.
     */
    private long lastChangeTime;
    private byte[] iconBytes;
    /**
     * True only after loadIcon finished without an exception. render needs it before drawing the
     * icon.
     */
    private boolean iconLoaded;

    public ServerAddressHud() {
        super("server_address", "Server Address", "Shows the server address", () -> class_1802.field_8448, 0.005, 0.45, Category.SERVER);
    }

    @Override
    public void onTick() {
        class_642 server = client.method_1558();
        String address = server != null ? server.field_3761 : null;
        // Only a new address restarts the clock and reloads the icon. Staying on the same server
        // keeps both.
        if (address != null && !address.equals(lastAddress)) {
            lastAddress = address;
            lastChangeTime = System.currentTimeMillis();
            iconLoaded = false;
			iconBytes = server.method_49306();
			loadIcon();
        } else if (address == null) {
            lastAddress = null;
        }
    }

    /**
     * With no bytes it returns early and iconLoaded stays false. Any decode or register failure is
     * swallowed with the same result, so the box is drawn without an icon.
     */
    private void loadIcon() {
        if (iconBytes == null) return;
        try {
            class_1011 image = class_1011.method_49277(iconBytes);
            client.method_1531().method_4616(serverIconId, new class_1043(() -> "useless server icon", image));
            iconLoaded = true;
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isVisible() {
        return client.method_1558() != null || client.method_47392();
    }

    @Override
    public void render(class_332 context, boolean hovered) {
        class_642 server = client.method_1558();
        // Uses "Singleplayer" when method_47392 is true, otherwise a fixed placeholder address.
        String address = server != null ? server.field_3761 : (client.method_47392() ? "Singleplayer" : "play.server.net");

        if (showPlayTime.getValue() && lastAddress != null) {
            // For 3725 s, hours mode gives "1:02", plus ":05" with seconds. Without hours it gives
            // "62:05".
            long seconds = (System.currentTimeMillis() - lastChangeTime) / 1000;
            String playTime = showHours.getValue()
                    ? String.format("%d:%02d", seconds / 3600, (seconds / 60) % 60)
                    : String.valueOf(seconds / 60);
            if (showSeconds.getValue()) {
                playTime += String.format(":%02d", seconds % 60);
            }
            address = address + "  " + playTime;
        }

        String label = applyBrackets(address);
        // The icon also needs a server object, so a stale texture never appears in singleplayer.
        boolean hasIcon = showIcon.getValue() && iconLoaded && server != null;
        // Width is text plus 12 px padding, plus 18 px when the icon is drawn. Height is fixed at
        // 18.
        width = client.field_1772.method_1727(label) + 12 + (hasIcon ? 18 : 0);
        height = 18;
        if (backgroundSetting.getValue()) {
            DrawUtil.fillRect(context, 0, 0, width, height, backgroundColorSetting.getColor());
        }
		int textX = 6;
		if (hasIcon) {
			// The 16x16 icon goes at (2,1), and the text moves from x 6 to x 22 to clear it.
			context.method_25302(class_10799.field_56883, serverIconId, 2, 1, 0.0F, 0.0F, 16, 16, 16, 16, 16, 16);
			textX = 22;
		}
		context.method_51433(client.field_1772, label, textX, 5, textColorSetting.getColor(), textShadowSetting.getValue());
    }
}
