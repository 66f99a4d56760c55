package net.torrizo.boost;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

/**
 * Java-Agent. Aendert nichts an Dateien - der Eingriff passiert nur im Arbeitsspeicher,
 * wenn Fabric seinen Klassenlader-Delegaten laedt.
 */
public final class Agent {

    /** Interner Name der Fabric-Klasse, die angepasst wird. */
    static final String KNOT = "net/fabricmc/loader/impl/launch/knot/KnotClassDelegate";

    private Agent() {}

    public static void premain(String agentArgs, Instrumentation inst) {
        // Der Agent-Parameter ist der Pfad der Cache-Datei; das Lesen startet sofort im Hintergrund.
        try {
            // If init throws, the cache is switched off and no transformer is registered, so
            // Fabric's class is never patched.
            MixinCache.init(agentArgs);
        } catch (Throwable problem) {
            MixinCache.disable("Start", problem);
            return;
        }
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> cls,
                                    ProtectionDomain pd, byte[] original) {
                // The class name arrives in internal form with slashes, the same form as KNOT.
                if (!KNOT.equals(name)) {
                    // Alle anderen Klassen bleiben unveraendert.
                    return null;
                }
                try {
                    // Patch returns null when the method or field is missing, and null keeps the
                    // class bytes unchanged.
                    byte[] patched = Patch.patch(original);
                    return patched;
                } catch (Throwable problem) {
                    // null = Klasse bleibt wie sie ist.
                    MixinCache.disable("Patch", problem);
                    return null;
                }
            }
        });
    }
}
