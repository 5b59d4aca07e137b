// Stand-in for Forge 1.16.5's net.minecraftforge.fml.ModContainer (called members only).
package net.minecraftforge.fml;

import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

public class ModContainer {
    private final ModInfo info;

    public ModContainer(ModInfo info) {
        this.info = info;
    }

    public ModInfo getModInfo() {
        return info;
    }
}
