// Java agent (Premain-Class of the stubs jar): hands every class loaded after Mixins.start() to Mixin's transformer.
package launcher;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Agent implements ClassFileTransformer {
    private static final List<String> SKIPPED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/", "org/apache/", "com/google/", "org/junit/", "org/opentest4j/", "launcher/");
    private static volatile IMixinTransformer transformer;
    static ModScan mod;
    static boolean withMineminenomi;

    private Agent() {
    }

    /**
     * Decides the mod list and starts Mixin before any class of the game loads, as the loader does: the agent
     * argument "mineminenomi" (-javaagent:stubs.jar=mineminenomi) loads that mod as well.
     */
    public static void premain(String args, Instrumentation instrumentation) {
        instrumentation.addTransformer(new Agent());
        mod = ModScan.find();
        withMineminenomi = "mineminenomi".equals(args);
        List<ModInfo> mods = new ArrayList<>();
        mods.add(new ModInfo(mod.modId, mod.version));
        if (withMineminenomi) mods.add(new ModInfo("mineminenomi", Launcher.MINEMINENOMI_VERSION));
        // The mixin config plugin reads the loading mod list when Mixin loads the config: set it first.
        FMLLoader.setLoadingModList(mods);
        ModList.init(mods);
        startMixin(mod.mixinConfigs);
    }

    /** Boots Mixin, registers the configs and starts transforming; before any target class loads. */
    private static void startMixin(List<String> configs) {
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
