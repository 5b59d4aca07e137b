// Stand-in for Forge 1.16.5's net.minecraftforge.fml.loading.FMLLoader (called members only).
package net.minecraftforge.fml.loading;

import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

public final class FMLLoader {
    private static volatile LoadingModList loadingModList;

    private FMLLoader() {
    }

    /** The launcher sets it before mixins load; null clears it. */
    public static void setLoadingModList(List<ModInfo> mods) {
        loadingModList = mods == null ? null : new LoadingModList(mods);
    }

    public static LoadingModList getLoadingModList() {
        return loadingModList;
    }

    /** One process runs client and integrated server: the physical side is the client. */
    public static Dist getDist() {
        return Dist.CLIENT;
    }
}
