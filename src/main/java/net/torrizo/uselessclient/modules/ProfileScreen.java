/*
 * Draws and drives the profile page; bounds come from setBounds, and a caller must forward render,
 * mouseClicked, keyPressed, charTyped and handleDroppedFiles. The left panel lists ProfileManager
 * profiles with switch, rename and delete, plus inline naming for new and duplicate profiles. The
 * right panel exports the current profile and imports from pasted text, short codes,
 * FeatherImporter files or dropped files. One mode field decides which text field receives
 * keystrokes. buildButtons recomputes button geometry on every call so that drawing and hit
 * testing agree.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The profile page: the list of profiles with rename/delete, and the
 * sharing panel (share codes, manual copy-as-text import, and Feather/Dawn
 * profile import).
 */
final class ProfileScreen {
    /**
     * Handle obtained once per instance from class_310.method_1551(); its field_1774 is used for
     * reading and writing text on paste and copy.
     */
    private final class_310 client = class_310.method_1551();
    private final class_327 font = client.field_1772;

    /**
     * Layout origin and size stay zero until setBounds runs, so it must come before render or
     * mouseClicked; with width 0, panelWidth comes out as -10.
     */
    private int left;
    private int top;
    private int width;
    private int height;

    /** Inline editing state (new / duplicate / rename / code box). */
    enum EditMode {NONE, NEW, DUPLICATE, RENAME, CODE}
    /**
     * With NONE, keys and typed characters are not consumed; NEW, DUPLICATE and RENAME edit
     * nameInput; CODE edits importText.
     */
    private EditMode mode = EditMode.NONE;
    private String nameInput = "";
    private String importText = "";
    /** The profile being renamed, if any. */
    private @Nullable String renameTarget;

    /** Last status line (shown bottom-left of the right panel). */
    private String statusMessage = "";
    /**
     * Time in milliseconds when setStatus last ran; render shows statusMessage only while less
     * than 15 000 ms have passed since then.
     */
    private long statusTime;

    /**
     * Filled once on the first render, guarded by featherLoaded, then reused; only the first four
     * entries get rows and Import buttons.
     */
    private List<FeatherImporter.ProfileEntry> featherProfiles = List.of();
    private boolean featherLoaded;

    void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Clearing NetworkSync.lastStatus lets this local message show, because render prefers
     * lastStatus whenever it is non-empty.
     */
    private void setStatus(String message) {
        this.statusMessage = message;
        this.statusTime = System.currentTimeMillis();
        NetworkSync.lastStatus = "";
    }

    /**
     * Capped at 220 and at half the width minus 10: width 500 gives min(220, 240) = 220; width 300
     * gives min(220, 140) = 140.
     */
    private int panelWidth() {
        return Math.min(220, width / 2 - 10);
    }

    /**
     * Right panel starts 16 px after the left panel: with left 20 and panel 220 that is x 256;
     * rightPanelWidth takes the rest of width.
     */
    private int rightPanelX() {
        return left + panelWidth() + 16;
    }

    private int rightPanelWidth() {
        return width - panelWidth() - 16;
    }

    // --- buttons ---

    record Button(int x, int y, int width, String label, int color, Runnable action) {}

    /**
     * Rebuilt on each call from the current bounds and featherProfiles so render and mouseClicked
     * test the same rectangles; both use a fixed height of 18.
     */
    private List<Button> buildButtons() {
        List<Button> buttons = new ArrayList<>();
        int panelW = panelWidth();
        // The bottom row of the left panel sits 22 px above the bottom edge; the preset button
        // goes 24 px higher.
        int bottomY = top + height - 22;

        // Left panel: new + duplicate + the FlameFrags preset button.
        buttons.add(new Button(left, bottomY, panelW / 2 - 3, "+ New", -12877066,
                () -> setEditMode(EditMode.NEW, "New Profile")));
        buttons.add(new Button(left + panelW / 2 + 3, bottomY, panelW / 2 - 3,
                "Duplicate", -14999248,
                () -> setEditMode(EditMode.DUPLICATE, ProfileManager.getCurrentProfile() + " Copy")));
        buttons.add(new Button(left, bottomY - 24, panelW, "🔥 FlameFrags Settings", -5028069, () -> {
            FlamePreset.apply();
            setStatus("FlameFrags settings loaded into profile \"FlameFrags\"");
        }));

        // Right panel: share + import buttons.
        int rightX = rightPanelX();
        int rightW = rightPanelWidth();
        buttons.add(new Button(rightX, top + 22, rightW / 2 - 3, "Share Code", -12877066, this::shareCode));
        buttons.add(new Button(rightX + rightW / 2 + 3, top + 22, rightW / 2 - 3, "Copy as Text", -14999248, this::copyAsText));
        // Sits just right of the paste box: the box ends at rightX + rightW - 66, leaving a 6 px
        // gap before this 60 px button.
        buttons.add(new Button(rightX + rightW - 60, top + 72, 60, "Import", -12877066, this::importFromText));
        buttons.add(new Button(rightX, top + 96, rightW, "Import from Clipboard", -14999248, () -> {
            // The read text replaces importText before importing, so anything typed in the box is
            // discarded.
            importText = client.field_1774.method_1460().trim();
            importFromText();
        }));

        // Feather profile import rows.
        int featherY = top + 150;
        // Each row captures its own entry, so its lambda imports that file even though the loop
        // moves on.
        for (int i = 0; i < Math.min(4, featherProfiles.size()); i++) {
            FeatherImporter.ProfileEntry entry = featherProfiles.get(i);
            buttons.add(new Button(rightX + rightW - 60, featherY + i * 22, 60, "Import",
                    -14999248, () -> importFeatherProfile(entry.path(), entry.name())));
        }
        return buttons;
    }

    // --- rendering ---

    void render(class_332 graphics, int mouseX, int mouseY) {
        // Scans for profile files only on the first frame; later frames reuse the list.
        if (!featherLoaded) {
            featherLoaded = true;
            featherProfiles = FeatherImporter.findProfileFiles();
        }

        // Left panel: profile list.
        DrawUtil.drawString(graphics, "PROFILES", left + 2, top - 24, 0xFFF5F7FB);
        int panelW = panelWidth();
        List<String> profiles = ProfileManager.listProfiles();
        String current = ProfileManager.getCurrentProfile();
        int rowY = top;
        // Rows are 22 px tall on a 26 px pitch, with 54 px of height kept out of the list. Height
        // 300 gives (300 - 54) / 26 = 9 rows; further profiles get no row.
        int maxRows = (height - 54) / 26;
        for (int row = 0; row < Math.min(maxRows, profiles.size()); row++) {
            String name = profiles.get(row);
            boolean active = name.equals(current);
            boolean hovered = DrawUtil.isInside(mouseX, mouseY, left, rowY, panelW, 22);
            int fill = active ? 0xFF1B3A73 : hovered ? 0xF01B2130 : 0xE0131722;
            DrawUtil.fillRoundedRect(graphics, left, rowY, panelW, 22, 6, fill);
            // While renaming, the target row shows the live nameInput with a blinking cursor
            // instead of the stored name.
            if (mode == EditMode.RENAME && name.equals(renameTarget)) {
                DrawUtil.drawString(graphics, nameInput + cursorSuffix(), left + 8, rowY + 7, 0xFFF5F7FB);
            } else {
                DrawUtil.drawString(graphics, font.method_27523(name, panelW - 70), left + 8, rowY + 7, 0xFFF5F7FB);
            }
            if (active) {
                // When hovered, the label moves 34 px left to clear the rename and delete icons.
                DrawUtil.drawString(graphics, "Active", left + panelW - 40 - (hovered ? 34 : 0), rowY + 7, 0xFF7DD3FC);
            }
            // Icons show only when no edit is active; their 13 px hit boxes, starting 31 and 17 px
            // from the right edge, match those in mouseClicked.
            if (hovered && mode == EditMode.NONE) {
                // Rename (✎) and delete (✖) icons on the row.
                DrawUtil.drawString(graphics, "✎", left + panelW - 28, rowY + 7,
                        DrawUtil.isInside(mouseX, mouseY, left + panelW - 31, rowY, 13, 22) ? 0xFF22D3EE : 0xFF9AA3B5);
                // Hidden when only one profile is left, and mouseClicked applies the same
                // profiles.size() > 1 test, so the last profile cannot be deleted here.
                if (profiles.size() > 1) {
                    DrawUtil.drawString(graphics, "✖", left + panelW - 14, rowY + 7,
                            DrawUtil.isInside(mouseX, mouseY, left + panelW - 17, rowY, 13, 22) ? 0xFFE5484D : 0xFF9AA3B5);
                }
            }
            rowY += 26;
        }

        // New/duplicate name input row.
        if (mode == EditMode.NEW || mode == EditMode.DUPLICATE) {
            DrawUtil.fillRoundedRect(graphics, left, rowY, panelW, 22, 6, 0xFF1A2232);
            DrawUtil.drawString(graphics, nameInput + cursorSuffix(), left + 8, rowY + 7, 0xFFF5F7FB);
            DrawUtil.drawString(graphics, "Enter", left + panelW - 34, rowY + 7, 0xFF5E6779);
        }

        // Right panel: sharing.
        int rightX = rightPanelX();
        int rightW = rightPanelWidth();
        DrawUtil.drawString(graphics, "Share \"" + font.method_27523(current, rightW - 60) + "\"",
                rightX, top + 8, 0xFF9AA3B5);
        DrawUtil.drawString(graphics, "Import a shared profile", rightX, top + 58, 0xFF9AA3B5);
        // Paste-code box.
        DrawUtil.fillRoundedRect(graphics, rightX, top + 72, rightW - 66, 20, 5,
                mode == EditMode.CODE ? 0xFF1A2232 : 0xE0131722);
        // The placeholder shows only when the box is empty and unfocused; once focused, the text
        // plus cursor is drawn even if empty.
        DrawUtil.drawString(graphics,
                importText.isEmpty() && mode != EditMode.CODE ? "Code (e.g. K7M2QX) or text" :
                        font.method_27524(importText, rightW - 80, true)
                                + (mode == EditMode.CODE ? cursorSuffix() : ""),
                rightX + 6, top + 78, importText.isEmpty() && mode != EditMode.CODE ? 0xFF5E6779 : 0xFFF5F7FB);
        // Feather / Dawn profiles.
        DrawUtil.drawString(graphics, "Feather / Dawn profiles", rightX, top + 136, 0xFF9AA3B5);
        int featherY = top + 150;
        if (featherProfiles.isEmpty()) {
            DrawUtil.drawString(graphics, "None found on this PC.", rightX, featherY + 6, 0xFF5E6779);
        }
        for (int i = 0; i < Math.min(4, featherProfiles.size()); i++) {
            DrawUtil.fillRoundedRect(graphics, rightX, featherY + i * 22, rightW - 66, 18, 5, 0xE0131722);
            DrawUtil.drawString(graphics, font.method_27523(featherProfiles.get(i).name(), rightW - 80),
                    rightX + 6, featherY + i * 22 + 5, 0xFFF5F7FB);
        }
        // At least one row height is reserved, so the hint falls under the "None found" line when
        // the list is empty; with 6 profiles only 4 rows count, giving featherY + 92.
        int hintY = featherY + Math.max(1, Math.min(4, featherProfiles.size())) * 22 + 4;
        DrawUtil.drawString(graphics, "Or drop a Feather profile (.json) or a", rightX, hintY, 0xFF5E6779);
        DrawUtil.drawString(graphics, "Useless profile file onto this window.", rightX, hintY + 10, 0xFF5E6779);

        // Buttons.
        for (Button button : buildButtons()) {
            boolean hot = DrawUtil.isInside(mouseX, mouseY, button.x(), button.y(), button.width(), 18);
            DrawUtil.fillRoundedRect(graphics, button.x(), button.y(), button.width(), 18, 9,
                    hot ? DrawUtil.lerpColor(button.color(), 0xFFFFFFFF, 0.15F) : button.color());
            DrawUtil.drawCenteredString(graphics, button.label(), button.x() + button.width() / 2,
                    button.y() + 5, 0xFFF5F7FB);
        }

        // Status line.
        String message = !NetworkSync.lastStatus.isEmpty() ? NetworkSync.lastStatus
                : System.currentTimeMillis() - statusTime < 15_000 ? statusMessage : "";
        if (!message.isEmpty()) {
            DrawUtil.drawString(graphics, font.method_27523(message, rightW), rightX, top + height - 16, 0xFF22D3EE);
        }
    }

    /**
     * Blinks every 500 ms: at 1200 ms, 1200 / 500 = 2 is even, so "_" shows; at 1700 ms, 3 is odd,
     * so nothing shows.
     */
    private String cursorSuffix() {
        return (System.currentTimeMillis() / 500) % 2 == 0 ? "_" : "";
    }

    private void setEditMode(EditMode mode, String nameInput) {
        this.mode = mode;
        this.nameInput = nameInput;
    }

    /**
     * Applies the pending edit for the current mode, then always returns to NONE and clears
     * renameTarget, whichever branch ran.
     */
    private void confirmEdit() {
        switch (mode) {
            case NEW -> setStatus("Created \"" + ProfileManager.createProfile(nameInput, false) + "\" with default settings.");
            case DUPLICATE -> setStatus("Created \"" + ProfileManager.createProfile(nameInput, true) + "\" as a copy.");
            case RENAME -> {
                // A rename without a target changes nothing but still ends the edit below.
                if (renameTarget != null) {
                    setStatus("Renamed to \"" + ProfileManager.renameProfile(renameTarget, nameInput) + "\".");
                }
            }
            case CODE -> importFromText();
            case NONE -> {
            }
        }
        mode = EditMode.NONE;
        renameTarget = null;
    }

    /**
     * When uploadShare returns true, nothing is copied and no local status is set; otherwise it
     * falls back to the same copy that copyAsText does.
     */
    private void shareCode() {
        String current = ProfileManager.getCurrentProfile();
        String code = ProfileManager.encodeProfile(current, ProfileManager.getProfileData(current));
        if (NetworkSync.uploadShare(current, code)) {
            return;
        }
        client.field_1774.method_1455(code);
        setStatus("Not connected to the Useless Network - copied as text instead.");
    }

    private void copyAsText() {
        String current = ProfileManager.getCurrentProfile();
        String code = ProfileManager.encodeProfile(current, ProfileManager.getProfileData(current));
        client.field_1774.method_1455(code);
        setStatus("Copied \"" + current + "\" as text. Others can paste it under Import.");
    }

    /**
     * Leaves CODE mode before parsing. Text starting with USELESS1: is decoded locally; 4 to 12
     * letters or digits in any case go to NetworkSync.importOnline; anything else only sets a
     * hint.
     */
    private void importFromText() {
        String text = importText.trim();
        mode = EditMode.NONE;
        if (text.isEmpty()) {
            return;
        }
        if (text.startsWith("USELESS1:")) {
            JsonObject data = ProfileManager.decodeProfile(text);
            if (data == null) {
                setStatus("That text is not a valid profile.");
            } else {
                String name = ProfileManager.createProfileFrom(
                        data.has("name") ? data.get("name").getAsString() : "Imported", data);
                setStatus("Imported and switched to \"" + name + "\".");
            }
        } else if (text.matches("(?i)[A-Z0-9]{4,12}")) {
            if (!NetworkSync.importOnline(text)) {
                setStatus("Codes need the Useless Network - you are offline.");
            }
        } else {
            setStatus("Enter a 6-letter code or a USELESS1: text.");
            // Returning early keeps importText, so unrecognised input stays in the box for
            // editing; both recognised branches clear it, even when decoding fails.
            return;
        }
        importText = "";
    }

    private void importFeatherProfile(Path file, String name) {
        try {
            // The greedy ".* / " strips everything up to the last " / ": "Dawn / PvP" becomes
            // "Feather PvP", and "a / b / c" becomes "Feather c".
            FeatherImporter.ImportResult result = FeatherImporter.importProfile(file, "Feather " + name.replaceAll(".* / ", ""));
            setStatus("Imported \"" + result.profileName() + "\": " + result.matchedCount()
                    + " mods, " + result.appliedCount() + " settings.");
        } catch (Exception e) {
            setStatus("Could not import " + file.getFileName() + ": " + e.getMessage());
        }
    }

    /** Handles files dropped onto the window. */
    void handleDroppedFiles(List<Path> files) {
        // Files are handled in order and each one replaces the status, so after several drops only
        // the last result is shown.
        for (Path file : files) {
            String fileName = file.getFileName().toString();
            // The extension check ignores case, so "A.JSON" passes; any other extension only sets
            // a hint, and the loop moves on.
            if (!fileName.toLowerCase(Locale.ROOT).endsWith(".json")
                    && !fileName.toLowerCase(Locale.ROOT).endsWith(".txt")) {
                setStatus("Drop a .json (Feather) or .txt (Useless) profile.");
                continue;
            }
            try {
                String content = Files.readString(file).trim();
                // The content decides the route, not the extension: text starting with USELESS1:
                // goes through importFromText, and anything else goes to the FeatherImporter path.
                if (content.startsWith("USELESS1:")) {
                    importText = content;
                    importFromText();
                } else {
                    // Only a lowercase ".json" suffix is stripped: "pvp.json" gives "pvp", while
                    // "pvp.JSON" and "x.txt" keep their suffixes.
                    importFeatherProfile(file, fileName.replaceFirst("\\.json$", ""));
                }
            } catch (Exception e) {
                // Mostly reached when Files.readString fails, since importFeatherProfile catches
                // its own exceptions.
                setStatus("Could not read " + fileName + ".");
            }
        }
    }

    /**
     * Order matters: naming edits are cancelled first, then buttons, the code box and profile rows
     * are tried. Returns true once one of them takes the click.
     */
    boolean mouseClicked(double mouseX, double mouseY) {
        if (mode != EditMode.NONE && mode != EditMode.CODE) {
            mode = EditMode.NONE; // clicking elsewhere cancels naming
            renameTarget = null;
        }
        // Buttons first.
        for (Button button : buildButtons()) {
            if (DrawUtil.isInside(mouseX, mouseY, button.x(), button.y(), button.width(), 18)) {
                button.action().run();
                return true;
            }
        }
        // Code input box focus.
        int rightX = rightPanelX();
        int rightW = rightPanelWidth();
        // Focusing the box sets CODE, which the cancel step at the top leaves alone.
        if (DrawUtil.isInside(mouseX, mouseY, rightX, top + 72, rightW - 66, 20)) {
            mode = EditMode.CODE;
            return true;
        }
        // A click anywhere else while the box is focused removes focus but keeps the typed text.
        if (mode == EditMode.CODE) {
            mode = EditMode.NONE;
        }
        // Profile list rows.
        int panelW = panelWidth();
        List<String> profiles = ProfileManager.listProfiles();
        int rowY = top;
        int maxRows = (height - 54) / 26;
        for (int row = 0; row < Math.min(maxRows, profiles.size()); row++) {
            String name = profiles.get(row);
            if (DrawUtil.isInside(mouseX, mouseY, left, rowY, panelW, 22)) {
                // The rename hit box is 13 px wide, starting 31 px from the right edge; the delete
                // box starts 17 px from the right.
                if (DrawUtil.isInside(mouseX, mouseY, left + panelW - 31, rowY, 13, 22)) {
                    renameTarget = name;
                    setEditMode(EditMode.RENAME, name);
                } else if (profiles.size() > 1 && DrawUtil.isInside(mouseX, mouseY, left + panelW - 17, rowY, 13, 22)) {
                    ProfileManager.deleteProfile(name);
                    setStatus("Deleted \"" + name + "\".");
                } else if (!name.equals(ProfileManager.getCurrentProfile())) {
                    boolean ok = ProfileManager.loadProfile(name);
                    setStatus(ok ? "Switched to \"" + name + "\"." : "\"" + name + "\" could not be read - see the log.");
                }
                return true;
            }
            rowY += 26;
        }
        return false;
    }

    /**
     * Returns false only when no edit is active; otherwise every key is consumed so nothing else
     * reacts while typing.
     */
    boolean keyPressed(int keyCode, boolean ctrlDown) {
        if (mode == EditMode.NONE) {
            return false;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            mode = EditMode.NONE;
            renameTarget = null;
        } else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            confirmEdit();
        } else if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (mode == EditMode.CODE) {
                // Backspace edits the field the current mode owns and does nothing on an empty
                // field.
                importText = importText.isEmpty() ? "" : importText.substring(0, importText.length() - 1);
            } else if (!nameInput.isEmpty()) {
                nameInput = nameInput.substring(0, nameInput.length() - 1);
            }
        } else if (ctrlDown && keyCode == GLFW.GLFW_KEY_V) {
            // Pasted text is trimmed; names go through ProfileManager.sanitizeName, while code
            // text is appended as is.
            String clip = client.field_1774.method_1460().trim();
            if (mode == EditMode.CODE) {
                importText += clip;
            } else {
                nameInput = ProfileManager.sanitizeName(nameInput + clip);
            }
        }
        return true;
    }

    /**
     * Code text is capped at 200 000 chars. Names are capped at 32 chars of letters, digits,
     * space, underscore or hyphen, so typing "a!" adds only "a". Code points outside the basic
     * plane become two-char strings that fail the pattern.
     */
    boolean charTyped(int codePoint) {
        if (mode == EditMode.NONE) {
            return false;
        }
        String typed = Character.toString(codePoint);
        if (mode == EditMode.CODE) {
            if (importText.length() < 200_000) {
                importText += typed;
            }
        } else if (nameInput.length() < 32 && typed.matches("[A-Za-z0-9 _\\-]")) {
            nameInput += typed;
        }
        return true;
    }
}
