// Stand-in for Minecraft's ResourcePackManager (intermediary class_3283): the built-in "vanilla" pack plus
// the folders and .zip files in <run dir>/resourcepacks (ids "file/<name>"); keeps the enabled ids in order.
package net.minecraft;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class class_3283 {
    private final Map<String, class_3288> profiles = new LinkedHashMap<>();
    private final List<String> enabled = new ArrayList<>();

    /**
     * This scans and enables vanilla at once, while Minecraft's constructor leaves both empty
     * until method_14445 runs.
     */
    public class_3283() { method_14445(); enabled.add("vanilla"); }

    public void method_14445() {
        profiles.clear();
        add("vanilla", "Default", new class_9225(true, true));
        class_310 client = class_310.method_1551();
        Path dir = client == null || client.field_1697 == null ? null : new File(client.field_1697, "resourcepacks").toPath();
        if (dir != null && Files.isDirectory(dir)) {
            try {
                class_3279.method_45271(dir, null, (p, f) -> add("file/" + p.getFileName(), p.getFileName().toString(), new class_9225(false, false)));
            } catch (Exception ignored) {}
        }
        enabled.removeIf(id -> !profiles.containsKey(id));
    }

    private void add(String id, String name, class_9225 position) {
        profiles.put(id, class_3288.method_45275(new class_9224(id, class_2561.method_43470(name), null, Optional.empty()), null, class_3264.field_14188, position));
    }

    public Collection<class_3288> method_14441() { return new ArrayList<>(profiles.values()); }
    public Collection<class_3288> method_14444() { return enabled.stream().map(profiles::get).toList(); }
    public Collection<String> method_29210() { return new ArrayList<>(enabled); }
    public class_3288 method_14449(String id) { return profiles.get(id); }
    public void method_14447(Collection<String> ids) {
        enabled.clear();
        for (String id : ids) if (profiles.containsKey(id) && !enabled.contains(id)) enabled.add(id);
        // Each required pack missing from ids is put at index 0, while Minecraft places it by its
        // position setting.
        profiles.values().stream().filter(class_3288::method_14464).filter(p -> !enabled.contains(p.method_14463())).forEach(p -> enabled.add(0, p.method_14463()));
    }
}
