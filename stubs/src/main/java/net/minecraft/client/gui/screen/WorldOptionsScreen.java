// Stand-in for Minecraft 1.16.5's net.minecraft.client.gui.screen.WorldOptionsScreen (the create-world screen's world settings part).
package net.minecraft.client.gui.screen;

import com.mojang.serialization.Lifecycle;

import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.registry.SimpleRegistry;
import net.minecraft.world.Dimension;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;
import net.minecraftforge.common.world.ForgeWorldType;

/** Holds the registries, the chosen world type and the generator settings a new world will get. */
public class WorldOptionsScreen implements IGuiEventListener {
    private final DynamicRegistries registries;
    private final ForgeWorldType worldType;
    private DimensionGeneratorSettings settings;

    /** Selects the world type: its generator (made from the generator settings string) becomes the overworld's. */
    public WorldOptionsScreen(DynamicRegistries registries, ForgeWorldType worldType, long seed, String generatorSettings) {
        this.registries = registries;
        this.worldType = worldType;
        ChunkGenerator generator = worldType.createChunkGenerator(registries.func_243612_b(Registry.field_239720_u_),
                registries.func_243612_b(Registry.field_243549_ar), seed, generatorSettings);
        SimpleRegistry<Dimension> dimensions = DimensionGeneratorSettings.func_242749_a(registries.func_243612_b(Registry.field_239698_ad_),
                new SimpleRegistry<>(Registry.field_239700_af_, Lifecycle.stable()), generator);
        this.settings = new DimensionGeneratorSettings(seed, true, false, dimensions);
    }

    public DimensionGeneratorSettings func_239054_a_(boolean hardcore) {
        return makeSettings(hardcore);
    }

    /** The settings a world created now gets (mixins may adjust the result). */
    public DimensionGeneratorSettings makeSettings(boolean hardcore) {
        return settings;
    }

    public void func_239043_a_(DimensionGeneratorSettings settings) {
        this.settings = settings;
    }

    public DynamicRegistries func_239055_b_() {
        return registries;
    }

    public ForgeWorldType getWorldType() {
        return worldType;
    }

    /** The settings as chosen so far, without the adjustments of makeSettings. */
    public DimensionGeneratorSettings getSettings() {
        return settings;
    }
}
