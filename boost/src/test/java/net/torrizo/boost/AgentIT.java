/*
 * Runs the packaged agent in a separate JVM and judges it by its stderr log and by the two-int
 * header of the cache file it writes. Every test calls run, which starts KnotRun with the four
 * CLASSES, waits for it and requires that Knot defined all of them. A run where the agent turns
 * itself off must therefore still leave class loading intact. The temporary directory is the
 * child's working directory. It also holds the cache files and the captured out and err files,
 * which each run overwrites.
 */
package net.torrizo.boost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import net.fabricmc.loader.impl.launch.knot.KnotClassDelegate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/** Starts a JVM with the packaged agent that loads classes through the stand-in KnotClassDelegate. */
class AgentIT {
    /**
     * There are four names, which is why the cache header and the log lines below expect 4
     * classes.
     */
    private static final String[] CLASSES = {
            "net.torrizo.boost.Agent", "net.torrizo.boost.Agent$1", "net.torrizo.boost.Patch", "net.torrizo.boost.MixinCache"};

    @TempDir
    Path dir;

    /**
     * Captured stdout and stderr of one child JVM: the agent's messages are read from err,
     * KnotRun's loaded= line from out.
     */
    record Run(String out, String err) {}

    /**
     * The class path entry, a jar or a directory, that a class was loaded from in this JVM, so the
     * child gets the same libraries.
     */
    private static String where(Class<?> c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /**
     * agentArg is appended directly to the agent jar path from the boost.jar property, so "=file"
     * hands the agent its cache path and "" gives it no options.
     */
    private Run run(String agentArg, String... classPathFirst) throws Exception {
        // Extra entries come first, so a class in them shadows the same class in the entries added
        // below.
        List<String> cp = new ArrayList<>(List.of(classPathFirst));
        for (Class<?> c : new Class<?>[] {KnotClassDelegate.class, KnotRun.class, ClassReader.class, ClassNode.class}) {
            cp.add(where(c));
        }
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("boost.jar") + agentArg, "-cp", String.join(File.pathSeparator, cp),
                KnotRun.class.getName()));
        cmd.addAll(List.of(CLASSES));
        // With files instead of pipes, nothing has to drain the child's output while waitFor
        // blocks.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectOutput(dir.resolve("out").toFile()).redirectError(dir.resolve("err").toFile()).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        Run run = new Run(Files.readString(dir.resolve("out")), Files.readString(dir.resolve("err")));
        // The text of both streams becomes the failure message, so a broken child shows its stack
        // trace.
        assertTrue(run.out().contains("loaded=" + CLASSES.length), run.out() + run.err());
        return run;
    }

    /**
     * Reads two big-endian ints: index 0 is compared with the expected magic value, index 1 with
     * the class count.
     */
    private static int[] header(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            return new int[] {in.readInt(), in.readInt()};
        }
    }

    @Test
    void firstRunWritesTheCacheAndTheSecondIsServedFromIt() throws Exception {
        Path cache = dir.resolve("mixin-test.bin");
        // Another cache file with the same prefix must be gone after the first run; its content
        // does not matter.
        Files.writeString(dir.resolve("mixin-old.bin"), "stale");
        Run first = run("=" + cache);
        assertTrue(first.err().contains("noch kein Cache"), first.err());
        assertTrue(first.err().contains("Fabric-Klassenlader angepasst"), first.err());
        assertTrue(first.err().contains("Cache gespeichert: 4 Klassen"), first.err());
        assertEquals(0x55424331, header(cache)[0]);
        assertEquals(4, header(cache)[1]);
        assertFalse(Files.exists(dir.resolve("mixin-old.bin")), "other mod sets' caches are dropped");

        // The same path again: the log counts four entries read back, three reused and one
        // transformed anew.
        Run second = run("=" + cache);
        assertTrue(second.err().contains("4 Klassen aus dem Cache geladen"), second.err());
        assertTrue(second.err().contains("Treffer 3, neu umgewandelt 1"), second.err());
    }

    @Test
    void damagedCacheFilesAreDroppedAndRewritten() throws Exception {
        Path cache = dir.resolve("mixin-bad.bin");
        // Eight bytes are enough for header() but do not start with the expected magic, so the
        // agent rejects the format and writes a fresh file with 4 classes.
        Files.write(cache, new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        assertTrue(run("=" + cache).err().contains("falsches Format - wird neu angelegt"));
        assertEquals(4, header(cache)[1]);

        byte[] whole = Files.readAllBytes(cache);
        // Dropping the last 10 bytes keeps a valid header but ends the data early, so reading hits
        // EOFException and the file is rebuilt again.
        Files.write(cache, java.util.Arrays.copyOf(whole, whole.length - 10));
        assertTrue(run("=" + cache).err().contains("Cache nicht lesbar (java.io.EOFException)"));
        assertEquals(4, header(cache)[1]);
    }

    @Test
    void aBareFileNameIsSavedInTheWorkingDirectoryWithoutAFalseError() throws Exception {
        // A name without a directory resolves against the child's working directory, which is the
        // temp dir.
        Run run = run("=mixin-bare.bin");
        assertFalse(run.err().contains("Cache nicht gespeichert"), run.err());
        assertTrue(Files.isRegularFile(dir.resolve("mixin-bare.bin")));
    }

    @Test
    void withoutAnArgumentTheCacheStaysOff() throws Exception {
        // With no options after the jar, the agent reports itself off at start and never adapts
        // the Knot delegate.
        Run run = run("");
        assertTrue(run.err().contains("aus (Start): java.lang.IllegalArgumentException: keine Cache-Datei angegeben"), run.err());
        assertFalse(run.err().contains("Fabric-Klassenlader angepasst"));
    }

    @Test
    void aDelegateWithoutTheFieldIsLeftAsItIs() throws Exception {
        // The same delegate with its field renamed, placed before the stand-in on the class path.
        String name = KnotClassDelegate.class.getName().replace('.', '/');
        // Flags 0 compute no frames or maxima, which is enough because only a name changes.
        ClassWriter out = new ClassWriter(0);
        // Renames transformInitialized to ready in its declaration and in every field instruction
        // of every method, so the rewritten delegate still loads and runs consistently, only
        // without that field.
        new ClassReader(KnotClassDelegate.class.getResourceAsStream("KnotClassDelegate.class")).accept(new ClassVisitor(Opcodes.ASM9, out) {
            @Override
            public FieldVisitor visitField(int access, String field, String desc, String sig, Object value) {
                return super.visitField(access, field.replace("transformInitialized", "ready"), desc, sig, value);
            }

            @Override
            public MethodVisitor visitMethod(int access, String method, String desc, String sig, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, method, desc, sig, exceptions)) {
                    @Override
                    public void visitFieldInsn(int opcode, String owner, String field, String fieldDesc) {
                        super.visitFieldInsn(opcode, owner, field.replace("transformInitialized", "ready"), fieldDesc);
                    }
                };
            }
        }, 0);
        Path other = dir.resolve("other");
        Files.createDirectories(other.resolve(name).getParent());
        Files.write(other.resolve(name + ".class"), out.toByteArray());
        // The directory with the rewritten class goes first on the class path; the agent must
        // report a mismatch, while run still requires all four classes to load.
        Run run = run("=" + dir.resolve("mixin-x.bin"), other.toString());
        assertTrue(run.err().contains("aus (Fabric-Version passt nicht (Methode nicht gefunden))"), run.err());
    }
}
