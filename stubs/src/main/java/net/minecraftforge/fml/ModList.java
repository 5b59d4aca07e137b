// Stand-in for Forge 1.16.5's net.minecraftforge.fml.ModList (called members only).
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

public final class ModList {
    private static volatile ModList instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList(List<ModInfo> infos) {
        for (ModInfo info : infos) mods.put(info.getModId(), new ModContainer(info));
    }

    /** The launcher calls it once the mods are known; get() is null before. */
    public static ModList init(List<ModInfo> infos) {
        instance = new ModList(infos);
        return instance;
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
