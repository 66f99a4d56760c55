/*
 * Holds a Runnable for a button whose label is the setting value. It writes JSON null and ignores
 * whatever it is given on load, so loading never changes the label.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

/** Aktions-Button: die Beschriftung ist der Setting-Wert; nichts wird gespeichert. */
public class ButtonSetting extends Setting<String> {

    public final Runnable action;

    public ButtonSetting(String key, String label, String buttonText, Runnable action) {
        super(key, label, buttonText);
        this.action = action;
    }

    @Override
    public JsonElement toJson() {
        return JsonNull.INSTANCE;
    }

    @Override
    public void fromJson(JsonElement json) {}
}
