/*
 * Exposes the anti-cheat results to the web menu as the "anticheat" page. buildState turns
 * AntiCheat's recorded violations, strike count and ban status into JSON, and apply handles the
 * page's quit and folder buttons. Every read is of static AntiCheat state, so each build reflects
 * whatever has been recorded by then.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_310;

public class AntiCheatFeature implements WebSection {
    @Override public String getId() { return "anticheat"; }

    @Override
    public JsonObject buildState(ScreenFactory screen) {
        JsonObject state = new JsonObject();
        JsonArray findings = new JsonArray();
        for (AntiCheat.Violation violation : AntiCheat.copyViolations()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("mod", violation.name());
            entry.addProperty("reason", violation.reason());
            findings.add(entry);
        }
        state.add("findings", findings);
        state.addProperty("banned", AntiCheat.isPermanentlyBanned());
        state.addProperty("strikes", AntiCheat.getStrikes());
        state.addProperty("max", 4);
        AntiCheat.BanState ban = AntiCheat.getBanState();
        // level is the ban state's type, or an empty string when getBanState returns null. reason
        // carries the ban title only when at least one violation is recorded; max is a fixed 4
        // sent beside strikes.
        state.addProperty("level", ban == null ? "" : ban.type());
        state.addProperty("reason", AntiCheat.copyViolations().isEmpty() ? "" : AntiCheat.getBanTitle());
        return state;
    }

    @Override
    public void apply(String action, JsonObject message, ScreenFactory screen) {
        if (action.equals("quit")) class_310.method_1551().method_1592();
        if (action.equals("folder")) class_156.method_668().method_60932(FabricLoader.getInstance().getGameDir().resolve("mods"));
    }
}
