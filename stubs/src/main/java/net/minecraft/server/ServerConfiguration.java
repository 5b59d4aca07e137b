// Stand-in for the server configuration Minecraft 1.16.5's MinecraftServer.func_240793_aU_() returns (called members only).
package net.minecraft.server;

import net.minecraft.world.gen.settings.DimensionGeneratorSettings;

public class ServerConfiguration {
    private final DimensionGeneratorSettings generatorSettings;

    public ServerConfiguration(DimensionGeneratorSettings generatorSettings) {
        this.generatorSettings = generatorSettings;
    }

    public DimensionGeneratorSettings func_230418_z_() { return generatorSettings; }
}
