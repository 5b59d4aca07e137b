/*
 * Decides whether the Mine Mine no Mi mixins get applied, based on whether the "mineminenomi" mod
 * is loaded at exactly the version in VERSION. onLoad runs the detection once and stores the
 * result in supported. shouldApplyMixin then lets five named mixins through unconditionally and
 * answers every other mixin with that stored flag. Detection reads the loading mod list while it
 * exists and falls back to ModList otherwise.
 */
package br.com.zalrerix.opwllegacy.compat;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies the Mine Mine no Mi mixins only when the supported mod version is present.
 */
public final class LegacyNativeMixinPlugin implements IMixinConfigPlugin {
    private static final String MOD = "mineminenomi";
    private static final String VERSION = "0.10.12";
    private boolean supported;

    @Override
    public void onLoad(String mixinPackage) {
        // The result is cached because shouldApplyMixin is asked once per mixin; before onLoad
        // runs, supported is false and only the five listed mixins would pass.
        this.supported = detect();
    }

    private static boolean detect() {
        if (FMLLoader.getLoadingModList() != null) {
            for (ModInfo mod : FMLLoader.getLoadingModList().getMods()) {
                if (MOD.equals(mod.getModId())) return VERSION.equals(mod.getVersion().toString());
            }
            // The mod is absent from the loading list, so ModList is not consulted.
            return false;
        }
        // This is the fallback when no loading list exists; a null ModList and an absent mod both
        // yield false.
        return ModList.get() != null && ModList.get().getModContainerById(MOD)
                .map(container -> VERSION.equals(container.getModInfo().getVersion().toString()))
                .orElse(false);
    }

    @Override
    public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // These mixins apply regardless of the detected Mine Mine no Mi version.
        if (mixinClassName.endsWith(".BoundaryTravelHookMixin")
                || mixinClassName.endsWith(".ChunkFutureAccessMixin")
                || mixinClassName.endsWith(".ChunkSerializerStorageMixin")
                || mixinClassName.endsWith(".NewWorldSettingsMixin")
                || mixinClassName.endsWith(".RedLineWriteMixin")) return true;
        // This is false when the version differs or detection found no mod.
        return supported;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() { return null; }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
