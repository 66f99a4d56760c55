/*
 * Turns the chosen mode into rain and thunder strengths: Clear yields 0 and 0, Rain yields 1 and
 * 0, Thunder yields 1 and 1, so thunder never comes without rain.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

// Changes the rain/thunder locally
public class WeatherChangerModule extends Module {
    public final ChoiceSetting weatherMode = addModeSetting("weather", "Weather", "Clear", "Clear", "Rain", "Thunder");

    public WeatherChangerModule() {
        super("weatherchanger", "Weather Changer", "Change the weather locally", () -> class_1802.field_27051, Category.VISUAL);
    }

    public float getRainStrength() {
        return weatherMode.isSelected("Clear") ? 0 : 1;
    }

    public float getThunderStrength() {
        return weatherMode.isSelected("Thunder") ? 1 : 0;
    }
}
