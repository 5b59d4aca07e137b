/*
 * Reports which of the mod's configured mixins can be seen in a loaded target class. to() loads
 * the target by reflection and takes every mixin name from the mixins, client and server lists of
 * opwllegacy.mixins.json through configured(). It then reads each mixin's class file with ASM
 * through read(). An interface mixin counts when the target directly implements it; any other
 * mixin counts when a target method is named like one of its opwllegacy$ methods.
 */
package br.com.zalrerix.opwllegacy.compat;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/**
 * Loads a mixin target and names the mod's mixins found applied in it: an interface mixin is applied when the target
 * implements it, a class mixin when the target holds its opwllegacy$ handlers (Mixin keeps that name in the merged one).
 */
final class MixinsApplied {
    /**
     * Slash-separated internal-name prefix; to() appends a config entry and .class to it to form
     * the classpath resource it reads.
     */
    private static final String PACKAGE = "br/com/zalrerix/opwllegacy/compat/mixin/";

    private MixinsApplied() {
    }

    static Set<String> to(String target) throws Exception {
        Class<?> type = Class.forName(target);
        List<String> methods = Arrays.stream(type.getDeclaredMethods()).map(Method::getName).toList();
        Set<String> applied = new TreeSet<>();
        for (String mixin : configured()) {
            ClassNode node = read(PACKAGE + mixin + ".class");
            boolean found;
            if ((node.access & Opcodes.ACC_INTERFACE) != 0) {
                // getInterfaces lists only the interfaces the target declares itself, so an
                // interface mixin applied to a superclass is not found here.
                found = Arrays.stream(type.getInterfaces()).anyMatch(i -> i.getName().equals(node.name.replace('/', '.')));
            } else {
                // A handler matches exactly or as the part after a $, so a target method named
                // x$opwllegacy$tick counts for the handler opwllegacy$tick; getDeclaredMethods
                // excludes inherited methods.
                found = node.methods.stream().map(m -> m.name).filter(n -> n.startsWith("opwllegacy$"))
                        .anyMatch(handler -> methods.stream().anyMatch(n -> n.equals(handler) || n.endsWith("$" + handler)));
            }
            if (found) applied.add(mixin);
        }
        return applied;
    }

    private static Set<String> configured() throws IOException {
        Set<String> names = new TreeSet<>();
        try (InputStream in = MixinsApplied.class.getClassLoader().getResourceAsStream("opwllegacy.mixins.json")) {
            JsonObject config = JsonParser.parseString(new String(in.readAllBytes())).getAsJsonObject();
            // All three lists feed one sorted set, so a name listed in two of them is checked only
            // once.
            for (String list : List.of("mixins", "client", "server")) {
                if (config.has(list)) config.getAsJsonArray(list).forEach(e -> names.add(e.getAsString()));
            }
        }
        return names;
    }

    private static ClassNode read(String resource) throws IOException {
        try (InputStream in = MixinsApplied.class.getClassLoader().getResourceAsStream(resource)) {
            ClassNode node = new ClassNode();
            // SKIP_CODE drops method bodies; only the access flags, the class name and the method
            // names are read.
            new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
            return node;
        }
    }
}
