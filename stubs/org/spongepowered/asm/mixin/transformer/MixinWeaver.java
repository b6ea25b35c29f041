// Stand-in for SpongePowered Mixin: weaves the mod's mixins into the stand-in classes at build time, with ASM.
package org.spongepowered.asm.mixin.transformer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

/**
 * Build-time weaver: {@code main(classesDir)} reads every {@code *.mixins.json} in the classes directory and its refmap,
 * and rewrites each mixin's target class file in place, as Mixin would transform it at class load: {@code @Inject}
 * handlers called at HEAD, RETURN and INVOKE (shift BEFORE), {@code @Shadow} members bound to the target's own,
 * every other member (fields, methods, lambdas, static initialisers) moved into the target.
 */
public final class MixinWeaver implements Opcodes {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;", SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;",
            INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;", MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;",
            CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";

    private final Path dir;
    private final Map<String, ClassNode> woven = new LinkedHashMap<>();

    private MixinWeaver(Path dir) { this.dir = dir; }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) throw new IllegalArgumentException("usage: MixinWeaver <classes dir>");
        MixinWeaver weaver = new MixinWeaver(Path.of(args[0]));
        try (DirectoryStream<Path> configs = Files.newDirectoryStream(weaver.dir, "*.mixins.json")) {
            for (Path config : configs) weaver.weaveConfig(config);
        }
        for (ClassNode target : weaver.woven.values()) weaver.write(target);
    }

    private void weaveConfig(Path config) throws IOException {
        JsonObject cfg = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        String pkg = cfg.get("package").getAsString().replace('.', '/') + "/";
        JsonObject refmap = cfg.has("refmap")
                ? JsonParser.parseString(Files.readString(dir.resolve(cfg.get("refmap").getAsString()))).getAsJsonObject().getAsJsonObject("mappings")
                : new JsonObject();
        // Mixins are applied in config order and then array order; Mixin orders them by the
        // priority of each config and mixin.
        for (String key : List.of("mixins", "client"))
            if (cfg.has(key)) for (JsonElement name : cfg.getAsJsonArray(key)) {
                String mixin = pkg + name.getAsString().replace('.', '/');
                JsonObject refs = refmap.has(mixin) ? refmap.getAsJsonObject(mixin) : new JsonObject();
                @SuppressWarnings("unchecked")
                List<Type> targets = (List<Type>) value(annotation(read(mixin), MIXIN), "value");
                if (targets == null || targets.isEmpty()) throw new IllegalStateException(mixin + " has no @Mixin target");
                for (Type target : targets) weave(read(mixin), target.getInternalName(), refs);
            }
    }

    /** One injection to make: handler called at point (null = HEAD) of the target method. */
    private record Point(MethodNode method, AbstractInsnNode insn, MethodNode handler) {}

    private void weave(ClassNode mixin, String targetName, JsonObject refs) {
        ClassNode target = woven.containsKey(targetName) ? woven.get(targetName) : read(targetName);
        String mixinDot = mixin.name.replace('/', '.');
        if (target.invisibleAnnotations != null) for (AnnotationNode a : target.invisibleAnnotations)
            if (a.desc.equals(MERGED) && mixinDot.equals(value(a, "mixin"))) {
                System.out.println("[MixinWeaver] " + mixinDot + " already woven into " + targetName.replace('/', '.'));
                return;
            }
        if (mixin.nestMembers != null) throw new IllegalStateException(mixin.name + ": nested classes in mixins are not supported");
        String simple = mixin.name.substring(mixin.name.lastIndexOf('/') + 1);
        Map<String, String> fieldNames = new HashMap<>(), methodNames = new HashMap<>();
        List<FieldNode> fields = new ArrayList<>();
        for (FieldNode f : mixin.fields) {
            if (annotation(f.visibleAnnotations, f.invisibleAnnotations, SHADOW) != null) {
                if (target.fields.stream().noneMatch(t -> t.name.equals(f.name) && t.desc.equals(remapDesc(f.desc, mixin.name, targetName))))
                    throw new IllegalStateException(mixin.name + ": @Shadow field " + f.name + " not found in " + targetName);
                continue;
            }
            if (target.fields.stream().anyMatch(t -> t.name.equals(f.name))) fieldNames.put(f.name, f.name + "$" + simple);
            fields.add(f);
        }
        MethodNode clinit = null;
        List<MethodNode> methods = new ArrayList<>(), handlers = new ArrayList<>();
        for (MethodNode m : mixin.methods) {
            // A mixin constructor is dropped, so instance field initialisers written in the mixin
            // never run in the target; Mixin merges them into the target's constructors.
            if (m.name.equals("<clinit>")) clinit = m;
            else if (!m.name.equals("<init>") && (m.access & ACC_ABSTRACT) == 0 && annotation(m.visibleAnnotations, m.invisibleAnnotations, SHADOW) == null) {
                boolean handler = annotation(m.visibleAnnotations, m.invisibleAnnotations, INJECT) != null;
                String name = handler ? "handler$" + simple + "$" + m.name : m.name;
                String desc = remapDesc(m.desc, mixin.name, targetName);
                while (findMethod(target, name, desc) != null) name = name + "$" + simple;
                if (!name.equals(m.name)) methodNames.put(m.name + m.desc, name);
                (handler ? handlers : methods).add(m);
            }
        }

        // Find every injection point first (as Mixin does), so code injected by one handler is not a point for another.
        List<Point> points = new ArrayList<>();
        StringBuilder log = new StringBuilder();
        for (MethodNode h : handlers) {
            AnnotationNode inject = annotation(h.visibleAnnotations, h.invisibleAnnotations, INJECT);
            for (Object ref : (List<?>) value(inject, "method")) {
                String[] sel = selector(refs, (String) ref);
                List<MethodNode> targetMethods = target.methods.stream().filter(m -> matches(sel, targetName, m.name, m.desc)).toList();
                if (targetMethods.isEmpty()) throw new IllegalStateException("Critical injection failure: @Inject " + mixin.name + "." + h.name
                        + " found no target method " + ref + " in " + targetName);
                for (MethodNode tm : targetMethods) for (Object o : (List<?>) value(inject, "at")) {
                    AnnotationNode at = (AnnotationNode) o;
                    String kind = (String) value(at, "value");
                    if (kind.equals("INVOKE") && value(at, "target") == null) throw new IllegalStateException(mixin.name + "." + h.name + ": INVOKE needs a target");
                    List<AbstractInsnNode> found = new ArrayList<>();
                    // Only HEAD, RETURN and INVOKE are understood; any other kind, such as TAIL,
                    // finds no instruction and throws, while Mixin supports it.
                    if (kind.equals("HEAD")) found.add(null);
                    else for (AbstractInsnNode insn : tm.instructions) {
                        if (kind.equals("RETURN") ? insn.getOpcode() >= IRETURN && insn.getOpcode() <= RETURN
                                : kind.equals("INVOKE") && insn instanceof MethodInsnNode mi && matches(selector(refs, (String) value(at, "target")), mi.owner, mi.name, mi.desc))
                            found.add(insn);
                    }
                    if (found.isEmpty()) throw new IllegalStateException("Critical injection failure: @Inject " + mixin.name + "." + h.name + " found no "
                            + kind + (value(at, "target") != null ? " " + value(at, "target") : "") + " in " + targetName + "." + tm.name + tm.desc);
                    // No ordinal is read from @At, so every matching instruction gets its own
                    // call, as in Mixin when no ordinal is given.
                    for (AbstractInsnNode insn : found) points.add(new Point(tm, insn, h));
                    log.append(log.length() == 0 ? "" : ", ").append(h.name).append(" @ ").append(tm.name).append(tm.desc).append(' ').append(kind)
                            .append(kind.equals("INVOKE") ? " " + value(at, "target") + " BEFORE" : "").append(" x").append(found.size());
                }
            }
        }
        for (Point p : points) inject(target, p, methodNames.get(p.handler.name + p.handler.desc), remapDesc(p.handler.desc, mixin.name, targetName));

        // Move the members, with every reference to the mixin class turned into the target.
        for (FieldNode f : fields) {
            f.name = fieldNames.getOrDefault(f.name, f.name);
            f.desc = remapDesc(f.desc, mixin.name, targetName);
            f.signature = remapDesc(f.signature, mixin.name, targetName);
            target.fields.add(f);
        }
        for (MethodNode m : mixin.methods) remap(m, mixin.name, targetName, fieldNames, methodNames);
        for (MethodNode m : handlers) m.name = methodNames.get(m.name + m.desc);
        for (MethodNode m : methods) m.name = methodNames.getOrDefault(m.name + m.desc, m.name);
        methods.addAll(handlers);
        target.methods.addAll(methods);
        if (clinit != null) {
            MethodNode tc = findMethod(target, "<clinit>", "()V");
            if (tc == null) {
                target.methods.add(tc = new MethodNode(ACC_STATIC, "<clinit>", "()V", null, null));
                tc.instructions.add(new InsnNode(RETURN));
            }
            for (AbstractInsnNode ret : tc.instructions.toArray()) if (ret.getOpcode() == RETURN) inline(tc, ret, clinit);
        }
        if (mixin.innerClasses != null) for (InnerClassNode ic : mixin.innerClasses)
            if (target.innerClasses.stream().noneMatch(t -> t.name.equals(ic.name))) target.innerClasses.add(ic);
        if (target.invisibleAnnotations == null) target.invisibleAnnotations = new ArrayList<>();
        AnnotationNode merged = new AnnotationNode(MERGED);
        merged.values = new ArrayList<>(List.of("mixin", mixinDot));
        target.invisibleAnnotations.add(merged);
        woven.put(targetName, target);
        System.out.println("[MixinWeaver] " + mixinDot + " -> " + targetName.replace('/', '.') + ": " + log + "; added "
                + fields.size() + " fields, " + methods.size() + " methods" + (clinit != null ? ", static init" : ""));
    }

    /** Inserts, before the point, the call of the handler with the target method's arguments and a new CallbackInfo. */
    private static void inject(ClassNode target, Point p, String handlerName, String handlerDesc) {
        MethodNode tm = p.method, h = p.handler;
        boolean staticTarget = (tm.access & ACC_STATIC) != 0, staticHandler = (h.access & ACC_STATIC) != 0;
        Type[] args = Type.getArgumentTypes(tm.desc), hargs = Type.getArgumentTypes(handlerDesc);
        boolean passArgs = hargs.length == args.length + 1;
        // The handler's last parameter must be CallbackInfo itself, so a non-void target cannot
        // take the CallbackInfoReturnable that Mixin passes, and no locals are captured.
        if (hargs.length == 0 || staticTarget && !staticHandler || Type.getReturnType(handlerDesc) != Type.VOID_TYPE || !hargs[hargs.length - 1].getInternalName().equals(CI)
                || !passArgs && hargs.length != 1 || passArgs && !Arrays.equals(args, Arrays.copyOf(hargs, args.length)))
            throw new IllegalStateException("Invalid @Inject handler " + h.name + h.desc + " for " + target.name + "." + tm.name + tm.desc);
        InsnList code = new InsnList();
        if (!staticHandler) code.add(new VarInsnNode(ALOAD, 0));
        int index = staticTarget ? 0 : 1;
        for (Type a : args) {
            if (passArgs) code.add(new VarInsnNode(a.getOpcode(ILOAD), index));
            index += a.getSize();
        }
        // The CallbackInfo is built with no arguments and is never read after the call, so a
        // cancel in the handler does not stop the target method; in Mixin, with cancellable set,
        // the target returns early.
        code.add(new TypeInsnNode(NEW, CI));
        code.add(new InsnNode(DUP));
        code.add(new MethodInsnNode(INVOKESPECIAL, CI, "<init>", "()V", false));
        code.add(new MethodInsnNode(staticHandler ? INVOKESTATIC : INVOKESPECIAL, target.name, handlerName, handlerDesc, false));
        if (p.insn == null) tm.instructions.insert(code);
        else tm.instructions.insertBefore(p.insn, code);
    }

    /** Copies the code of from before anchor in into: returns become jumps past it, locals are shifted. */
    private static void inline(MethodNode into, AbstractInsnNode anchor, MethodNode from) {
        Map<LabelNode, LabelNode> labels = new HashMap<>();
        for (AbstractInsnNode i : from.instructions) if (i instanceof LabelNode l) labels.put(l, new LabelNode());
        InsnList code = new InsnList();
        LabelNode end = new LabelNode();
        int shift = into.maxLocals;
        for (AbstractInsnNode i = from.instructions.getFirst(); i != null; i = i.getNext()) {
            if (i.getOpcode() == RETURN) {
                code.add(new JumpInsnNode(GOTO, end));
                continue;
            }
            AbstractInsnNode c = i.clone(labels);
            if (c instanceof VarInsnNode v) v.var += shift;
            if (c instanceof IincInsnNode v) v.var += shift;
            if (c != null) code.add(c);
        }
        code.add(end);
        for (TryCatchBlockNode t : from.tryCatchBlocks)
            into.tryCatchBlocks.add(new TryCatchBlockNode(labels.get(t.start), labels.get(t.end), labels.get(t.handler), t.type));
        into.instructions.insertBefore(anchor, code);
        into.maxLocals += from.maxLocals;
    }

    /** Rewrites every reference to the mixin class in the method to the target class, with renamed members. */
    private static void remap(MethodNode m, String from, String to, Map<String, String> fieldNames, Map<String, String> methodNames) {
        m.desc = remapDesc(m.desc, from, to);
        m.signature = remapDesc(m.signature, from, to);
        for (AbstractInsnNode i : m.instructions) {
            if (i instanceof FieldInsnNode f) {
                if (f.owner.equals(from)) f.name = fieldNames.getOrDefault(f.name, f.name);
                f.owner = remapType(f.owner, from, to);
                f.desc = remapDesc(f.desc, from, to);
            } else if (i instanceof MethodInsnNode mi) {
                if (mi.owner.equals(from)) mi.name = methodNames.getOrDefault(mi.name + mi.desc, mi.name);
                mi.owner = remapType(mi.owner, from, to);
                mi.desc = remapDesc(mi.desc, from, to);
            } else if (i instanceof TypeInsnNode t) t.desc = remapType(t.desc, from, to);
            else if (i instanceof LdcInsnNode l) l.cst = remapConstant(l.cst, from, to, methodNames);
            else if (i instanceof MultiANewArrayInsnNode a) a.desc = remapDesc(a.desc, from, to);
            else if (i instanceof InvokeDynamicInsnNode d) {
                d.desc = remapDesc(d.desc, from, to);
                d.bsm = (Handle) remapConstant(d.bsm, from, to, methodNames);
                for (int k = 0; k < d.bsmArgs.length; k++) d.bsmArgs[k] = remapConstant(d.bsmArgs[k], from, to, methodNames);
            }
        }
        for (TryCatchBlockNode t : m.tryCatchBlocks) t.type = t.type == null ? null : remapType(t.type, from, to);
        if (m.localVariables != null) for (LocalVariableNode l : m.localVariables) {
            l.desc = remapDesc(l.desc, from, to);
            l.signature = remapDesc(l.signature, from, to);
        }
    }

    private static Object remapConstant(Object c, String from, String to, Map<String, String> methodNames) {
        if (c instanceof Type t) return Type.getType(remapDesc(t.getDescriptor(), from, to));
        if (c instanceof Handle h) return new Handle(h.getTag(), remapType(h.getOwner(), from, to),
                h.getOwner().equals(from) ? methodNames.getOrDefault(h.getName() + h.getDesc(), h.getName()) : h.getName(),
                remapDesc(h.getDesc(), from, to), h.isInterface());
        return c;
    }

    private static String remapType(String internal, String from, String to) {
        return internal.equals(from) ? to : internal.startsWith("[") ? remapDesc(internal, from, to) : internal;
    }

    private static String remapDesc(String desc, String from, String to) {
        return desc == null ? null : desc.replace("L" + from + ";", "L" + to + ";").replace("L" + from + "<", "L" + to + "<");
    }

    /** A method selector through the refmap: {owner or null, name, desc or null}. */
    private static String[] selector(JsonObject refs, String ref) {
        String s = refs.has(ref) ? refs.get(ref).getAsString() : ref;
        String owner = null;
        int semi = s.indexOf(';'), paren = s.indexOf('(');
        if (s.startsWith("L") && semi > 0 && (paren < 0 || semi < paren)) {
            owner = s.substring(1, semi);
            s = s.substring(semi + 1);
            paren = s.indexOf('(');
        }
        return paren < 0 ? new String[] {owner, s, null} : new String[] {owner, s.substring(0, paren), s.substring(paren)};
    }

    private static boolean matches(String[] sel, String owner, String name, String desc) {
        return (sel[0] == null || sel[0].equals(owner)) && sel[1].equals(name) && (sel[2] == null || sel[2].equals(desc));
    }

    private static MethodNode findMethod(ClassNode c, String name, String desc) {
        return c.methods.stream().filter(m -> m.name.equals(name) && m.desc.equals(desc)).findFirst().orElse(null);
    }

    private static AnnotationNode annotation(ClassNode c, String desc) {
        AnnotationNode a = annotation(c.visibleAnnotations, c.invisibleAnnotations, desc);
        if (a == null) throw new IllegalStateException(c.name + " is not annotated " + desc);
        return a;
    }

    private static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible, String desc) {
        for (List<AnnotationNode> list : Arrays.asList(visible, invisible))
            if (list != null) for (AnnotationNode a : list) if (a.desc.equals(desc)) return a;
        return null;
    }

    private static Object value(AnnotationNode a, String key) {
        if (a.values != null) for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return null;
    }

    private ClassNode read(String name) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes(name)).accept(node, ClassReader.SKIP_FRAMES);
        return node;
    }

    private byte[] bytes(String name) {
        try {
            Path file = dir.resolve(name + ".class");
            if (Files.exists(file)) return Files.readAllBytes(file);
            try (InputStream in = MixinWeaver.class.getClassLoader().getResourceAsStream(name + ".class")) {
                if (in == null) throw new IllegalStateException("Class not found: " + name);
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read class " + name, e);
        }
    }

    private void write(ClassNode target) throws IOException {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(String a, String b) {
                List<String> supers = superclasses(a);
                for (String s : superclasses(b)) if (supers.contains(s)) return s;
                return "java/lang/Object";
            }
        };
        target.accept(writer);
        Files.write(dir.resolve(target.name + ".class"), writer.toByteArray());
    }

    /** The class and its superclasses, read from the class files (empty for an interface or an unknown class). */
    private List<String> superclasses(String name) {
        List<String> chain = new ArrayList<>();
        try {
            for (String c = name; c != null; ) {
                ClassReader r = new ClassReader(bytes(c));
                if ((r.getAccess() & ACC_INTERFACE) != 0) return List.of();
                chain.add(c);
                c = r.getSuperName();
            }
        } catch (RuntimeException e) {
            return List.of();
        }
        return chain;
    }
}
