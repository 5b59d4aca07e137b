// Stand-in for Forge 1.16.5's net.minecraftforge.fml.loading.moddiscovery.ModInfo (id and version).
package net.minecraftforge.fml.loading.moddiscovery;

public class ModInfo {
    private final String modId;
    private final String version;

    public ModInfo(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    /** Its toString() is the version text. */
    public String getVersion() {
        return version;
    }
}
