// Java agent (Premain-Class of the stubs jar): hands every class loaded after Mixins.start() to Mixin's transformer.
package launcher;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Agent implements ClassFileTransformer {
    private static final List<String> SKIPPED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/", "org/apache/", "com/google/", "org/junit/", "org/opentest4j/", "launcher/");
    private static volatile boolean installed;
    private static volatile IMixinTransformer transformer;

    private Agent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        instrumentation.addTransformer(new Agent());
        installed = true;
    }

    /** Boots Mixin, registers the configs and starts transforming; call before any target class loads. */
    public static synchronized void startMixin(List<String> configs) {
        if (!installed) throw new IllegalStateException("start the JVM with -javaagent:<stubs jar> so the mod's mixins apply");
        if (transformer != null) return;
        MixinBootstrap.init();
        // One process holds the client and the integrated server: the client side, as in single-player.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        configs.forEach(Mixins::addConfiguration);
        transformer = ((MixinService) org.spongepowered.asm.service.MixinService.getService()).start();
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        IMixinTransformer active = transformer;
        if (active == null || loader == null || name == null || redefined != null) return null;
        for (String prefix : SKIPPED) if (name.startsWith(prefix)) return null;
        try {
            String dotted = name.replace('/', '.');
            byte[] out = active.transformClassBytes(dotted, dotted, bytes);
            return out == null || out == bytes ? null : out;
        } catch (Throwable e) {
            // The JVM swallows whatever a transformer throws and loads the class unmixed: say so.
            System.err.println("[launcher] mixin transform of " + name + " failed: " + e);
            e.printStackTrace();
            return null;
        }
    }
}
