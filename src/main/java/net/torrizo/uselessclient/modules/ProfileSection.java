/*
 * Backs the profiles page. buildState reports the saved profile names, the importable files found
 * by FeatherImporter, the active profile and one status line, and apply dispatches page actions to
 * ProfileManager, NetworkSync and the import helpers. The import list is cached in profiles and
 * filled the first time the page is active or on a scan. The feather action addresses entries by
 * their index, so ids only hold until the next scan. Every status change goes through setStatus.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;

public class ProfileSection implements WebSection {
    /**
     * Null until the first active-page build or a scan; the list index doubles as the import id.
     */
    private List<FeatherImporter.ProfileEntry> profiles;
    private String statusMessage = "";
    /**
     * Last profile name seen by buildState, used to call f.markChanged once when the active
     * profile changes outside this section.
     */
    private String activeProfile = "";

    @Override
    public String getId() {
        return "profiles";
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public JsonObject buildState(ScreenFactory f) {
        if (this.profiles == null && f.isActivePage(this.getId())) {
            this.profiles = FeatherImporter.findProfileFiles();
        }

        String current = ProfileManager.getCurrentProfile();
        if (!this.activeProfile.equals(current)) {
            this.activeProfile = current;
            f.markChanged();
        }

        JsonObject o = new JsonObject();
        JsonArray profs = new JsonArray();
        JsonArray imports = new JsonArray();

        for (String n : ProfileManager.listProfiles()) {
            profs.add(n);
        }

        for (int i = 0; this.profiles != null && i < this.profiles.size(); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", i);
            p.addProperty("name", this.profiles.get(i).name());
            imports.add(p);
        }

        o.add("profiles", profs);
        o.add("imports", imports);
        o.addProperty("active", current);
        // A non-empty NetworkSync.lastStatus wins. setStatus clears it, so the next local
        // message shows again.
        o.addProperty("status", NetworkSync.lastStatus.isEmpty() ? this.statusMessage : NetworkSync.lastStatus);
        return o;
    }

    @Override
    public void apply(String action, JsonObject p, ScreenFactory f) {
        class_310 mc = class_310.method_1551();
        // Without a name, the action targets the current profile; text defaults to an empty string
        // and is otherwise trimmed.
        String name = p.has("name") ? p.get("name").getAsString() : ProfileManager.getCurrentProfile();
        String text = p.has("text") ? p.get("text").getAsString().trim() : "";
        switch (action) {
            case "switch":
                if (ProfileManager.listProfiles().contains(name)) {
                    this.setStatus(ProfileManager.loadProfile(name) ? "Switched to " + name : "Profile " + name + " could not be read - see the log");
                }
                break;
            case "create":
            case "duplicate":
                this.setStatus("Created " + ProfileManager.createProfile(text, action.equals("duplicate")));
                break;
            case "rename":
                if (ProfileManager.listProfiles().contains(name)) {
                    this.setStatus("Profile: " + ProfileManager.renameProfile(name, text));
                }
                break;
            case "delete":
                // Requires at least two profiles, so the last remaining profile can never be
                // deleted.
                if (ProfileManager.listProfiles().contains(name) && ProfileManager.listProfiles().size() > 1) {
                    ProfileManager.deleteProfile(name);
                    this.setStatus("Deleted " + name);
                }
                break;
            case "preset":
                FlamePreset.apply();
                this.setStatus("Loaded FlameFrags");
                break;
            case "share":
            case "copy":
                String active = ProfileManager.getCurrentProfile();
                String code = ProfileManager.encodeProfile(active, ProfileManager.getProfileData(active));
                // "copy" always goes to the clipboard. "share" falls back to the clipboard only
                // when uploadShare returns false.
                if (action.equals("copy") || !NetworkSync.uploadShare(active, code)) {
                    mc.field_1774.method_1455(code);
                    this.setStatus("Profile text copied to clipboard.");
                }
                break;
            case "import":
                this.importText(text);
                break;
            case "clipboard":
                this.importText(mc.field_1774.method_1460());
                break;
            case "scan":
                this.profiles = FeatherImporter.findProfileFiles();
                this.setStatus("Profile folders scanned.");
                break;
            case "feather":
                // Index into the cached profiles list; out-of-range ids, or any id before the
                // first scan, are ignored.
                int id = p.get("id").getAsInt();
                if (this.profiles != null && id >= 0 && id < this.profiles.size()) {
                    this.importFile(this.profiles.get(id).path(), this.profiles.get(id).name());
                }
                break;
            default:
                break;
        }
    }

    private void importText(String text) {
        text = text.trim();
        // Three cases: USELESS1: text is decoded locally, 4 to 12 letters or digits in any case
        // (e.g. ab12CD) are treated as an online share code, and anything else only gets a hint.
        if (text.startsWith("USELESS1:")) {
            JsonObject data = ProfileManager.decodeProfile(text);
            if (data == null) {
                this.setStatus("That text is not a valid profile.");
            } else {
                // The decoded name field picks the new profile's name, falling back to Imported.
                this.setStatus("Imported and switched to "
                        + ProfileManager.createProfileFrom(data.has("name") ? data.get("name").getAsString() : "Imported", data));
            }
        } else if (text.matches("(?i)[A-Z0-9]{4,12}")) {
            // On success no status is set here, so an earlier message stays until something else
            // changes it.
            if (!NetworkSync.importOnline(text)) {
                this.setStatus("Codes need the Useless Network — you are offline.");
            }
        } else {
            this.setStatus("Enter a shared code or USELESS1: text.");
        }
    }

    private void importFile(Path path, String name) {
        try {
            // The greedy pattern drops everything through the last " / ", e.g. "Saves / Team /
            // PvP" becomes "PvP", before the prefix is added; any exception becomes the status
            // text instead of propagating.
            FeatherImporter.ImportResult result = FeatherImporter.importProfile(path, "Feather " + name.replaceAll(".* / ", ""));
            this.setStatus("Imported " + result.profileName() + ": " + result.matchedCount() + " mods, " + result.appliedCount() + " settings.");
        } catch (Exception e) {
            this.setStatus("Could not import " + path.getFileName() + ": " + e.getMessage());
        }
    }

    /**
     * Handles several dropped files in order. Each one sets the status, so only the last file's
     * message stays visible, and markChanged runs once after the loop, even for an empty list.
     */
    public void importFiles(List<Path> files, ScreenFactory f) {
        for (Path path : files) {
            String name = path.getFileName().toString();
            String lower = name.toLowerCase(Locale.ROOT);
            // The extension check ignores case but the .json strip below does not, so "Pack.JSON"
            // keeps its suffix in the name.
            if (!lower.endsWith(".json") && !lower.endsWith(".txt")) {
                this.setStatus("Drop a .json (Feather) or .txt (Useless) profile.");
            } else {
                try {
                    String content = Files.readString(path).trim();
                    // Content decides the route: a .txt without the USELESS1: prefix still goes to
                    // importFile.
                    if (content.startsWith("USELESS1:")) {
                        this.importText(content);
                    } else {
                        this.importFile(path, name.replaceFirst("\\.json$", ""));
                    }
                } catch (Exception e) {
                    this.setStatus("Could not read " + name);
                }
            }
        }

        f.markChanged();
    }

    private void setStatus(String status) {
        this.statusMessage = status;
        NetworkSync.lastStatus = "";
    }
}
