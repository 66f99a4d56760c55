/*
 * Holds the social and chat options as public settings that other code reads directly. The class
 * has no behavior of its own beyond being enabled by default and marked hidden.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class SocialModule extends Module {
    public final BooleanSetting messageNotifications;
    public final BooleanSetting messageDesktop;
    public final BooleanSetting messageSound;
    public final SliderSetting messageSoundVolume;
    public final BooleanSetting onlineNotifications;
    public final BooleanSetting locationNotifications;
    public final BooleanSetting hideLocation;
    public final ChoiceSetting partyWarp;
    public final BooleanSetting blockFriendRequests;

    public SocialModule() {
        super("social", "Social", "Social / chat settings", () -> class_1802.field_8575, Category.UTILITY);
        this.hidden = true;
        messageNotifications = addBooleanSetting("message_notifications", "Message Notifications", true);

        // Desktop alerts are a separate toggle from the in-game message notifications above.
        messageDesktop = addBooleanSetting("message_desktop", "Desktop Notification for Messages (game in background)", true);

        messageSound = addBooleanSetting("message_sound", "Message Sound", true);
        // Volume runs from 0 to 1 in steps of 0.05 and is only shown while Message Sound is on.
        messageSoundVolume = addDoubleSetting("message_sound_volume", "Message Sound Volume", 0.6, 0.0, 1.0, 0.05);
        messageSoundVolume.visibleWhen(messageSound::getValue);

        onlineNotifications = addBooleanSetting("online_notifications", "Online Notifications", true);

        locationNotifications = addBooleanSetting("location_notifications", "Location Notifications", false);

        hideLocation = addBooleanSetting("hide_location", "Hide Location", false);

        partyWarp = addModeSetting("party_warp", "Party Warp", "Follow", "Follow", "Ignore");

        blockFriendRequests = addBooleanSetting("block_requests", "Disable Friend Requests", false);
    }

    @Override
    public boolean isDefaultEnabled() {
        // Enabled by default, so these options apply on a fresh setup without the user turning the
        // module on.
        return true;
    }
}
