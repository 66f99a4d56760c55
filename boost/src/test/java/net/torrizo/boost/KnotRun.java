/*
 * Child-process main that counts how many of the named classes the Knot loader defines itself and
 * prints the total as loaded=n for AgentIT.
 */
package net.torrizo.boost;

import net.fabricmc.loader.impl.launch.knot.KnotClassLoader;

/** Child-JVM main for AgentIT: loads the named classes through the stand-in Knot loader, as Fabric does for mod classes. */
public final class KnotRun {
    public static void main(String[] names) throws Exception {
        KnotClassLoader knot = new KnotClassLoader(KnotRun.class.getClassLoader(), "net.torrizo.boost.");
        // initializeTransformers runs before the loop, so every forName below goes through an
        // initialized delegate.
        knot.getDelegate().initializeTransformers();
        int loaded = 0;
        for (String name : names) {
            // With false, forName loads without running static initializers; a class served by a
            // parent loader reports that loader and is not counted.
            if (Class.forName(name, false, knot).getClassLoader() == knot) {
                loaded++;
            }
        }
        System.out.println("loaded=" + loaded);
    }
}
