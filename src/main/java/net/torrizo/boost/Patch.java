package net.torrizo.boost;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Haengt den Cache vor Fabrics getPostMixinClassByteArray:
 *
 * <pre>
 *   getPostMixinClassByteArray(name, allowFromParent)
 *       wenn transformInitialized und nicht allowFromParent -> MixinCache.get(name), bei Treffer zurueck
 *       sonst Original (ul$orig) aufrufen; unter derselben Bedingung Ergebnis an MixinCache.put
 * </pre>
 */
final class Patch {

    private static final String METHOD = "getPostMixinClassByteArray";
    private static final String DESC = "(Ljava/lang/String;Z)[B";
    private static final String CACHE = "net/torrizo/boost/MixinCache";

    private Patch() {}

    static byte[] patch(byte[] original) {
        ClassNode node = new ClassNode();
        // Flags 0 keep the existing stack map frames, since the writer below does not compute
        // frames.
        new ClassReader(original).accept(node, 0);

        MethodNode target = null;
        for (MethodNode method : node.methods) {
            if (method.name.equals(METHOD) && method.desc.equals(DESC)) {
                target = method;
            }
        }
        // Das Feld transformInitialized muss es geben, der Wrapper liest es.
        boolean initialized = node.fields.stream()
                .anyMatch(field -> field.name.equals("transformInitialized") && field.desc.equals("Z"));
        if (target == null || !initialized) {
            MixinCache.disable("Fabric-Version passt nicht (Methode nicht gefunden)", null);
            return null;
        }

        // Original umbenennen und unter dem alten Namen einen Wrapper einsetzen.
        target.name = "ul$orig";
        // Slots: 0 is this, 1 is name, 2 is allowFromParent, 3 holds the result bytes.
        MethodNode wrapper = new MethodNode(target.access, METHOD, DESC, null, null);

        Label jump1  = new Label();   // Cache nicht fragen
        Label jump2 = new Label();   // kein Treffer
        Label jump3  = new Label();   // nicht in den Cache legen

        wrapper.visitCode();

        // Cache nur, wenn transformInitialized gesetzt und allowFromParent false ist
        wrapper.visitVarInsn(ALOAD, 0);
        wrapper.visitFieldInsn(GETFIELD, node.name, "transformInitialized", "Z");
        wrapper.visitJumpInsn(IFEQ, jump1);
        wrapper.visitVarInsn(ILOAD, 2);
        wrapper.visitJumpInsn(IFNE, jump1);

        wrapper.visitVarInsn(ALOAD, 1);
        wrapper.visitMethodInsn(INVOKESTATIC, CACHE, "get", "(Ljava/lang/String;)[B", false);
        wrapper.visitVarInsn(ASTORE, 3);
        wrapper.visitVarInsn(ALOAD, 3);
        wrapper.visitJumpInsn(IFNULL, jump2);
        wrapper.visitVarInsn(ALOAD, 3);
        wrapper.visitInsn(ARETURN);
        // A miss and a skipped lookup meet here. Slot 3 is not set on the skipped path, so the
        // frame lists only three locals.
        wrapper.visitLabel(jump2);

        wrapper.visitLabel(jump1);
        // Frames are written by hand because COMPUTE_MAXS does not compute them.
        wrapper.visitFrame(F_NEW, 3, new Object[] {node.name, "java/lang/String", Opcodes.INTEGER}, 0, new Object[0]);

        // Original aufrufen
        wrapper.visitVarInsn(ALOAD, 0);
        wrapper.visitVarInsn(ALOAD, 1);
        wrapper.visitVarInsn(ILOAD, 2);
        // INVOKESPECIAL calls the renamed original directly rather than through virtual dispatch.
        wrapper.visitMethodInsn(INVOKESPECIAL, node.name, "ul$orig", DESC, false);
        wrapper.visitVarInsn(ASTORE, 3);

        // Ergebnis unter derselben Bedingung in den Cache legen
        wrapper.visitVarInsn(ALOAD, 0);
        // The field is read again after the call, so its value at this point decides whether put
        // runs.
        wrapper.visitFieldInsn(GETFIELD, node.name, "transformInitialized", "Z");
        wrapper.visitJumpInsn(IFEQ, jump3);
        wrapper.visitVarInsn(ILOAD, 2);
        wrapper.visitJumpInsn(IFNE, jump3);

        wrapper.visitVarInsn(ALOAD, 1);
        wrapper.visitVarInsn(ALOAD, 3);
        // A null result is passed on, and put then only marks the cache as warmed.
        wrapper.visitMethodInsn(INVOKESTATIC, CACHE, "put", "(Ljava/lang/String;[B)V", false);

        wrapper.visitLabel(jump3);
        // Both paths reach here with the result in slot 3, so the frame has four locals.
        wrapper.visitFrame(F_NEW, 4, new Object[] {node.name, "java/lang/String", Opcodes.INTEGER, "[B"}, 0, new Object[0]);
        wrapper.visitVarInsn(ALOAD, 3);
        wrapper.visitInsn(ARETURN);

        // The real limits come from COMPUTE_MAXS in the writer.
        wrapper.visitMaxs(0, 0);
        wrapper.visitEnd();

        node.methods.add(wrapper);

        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        MixinCache.log("Fabric-Klassenlader angepasst");
        return writer.toByteArray();
    }
}
