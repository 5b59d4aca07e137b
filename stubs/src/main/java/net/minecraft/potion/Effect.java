// Stand-in for Minecraft 1.16.5's net.minecraft.potion.Effect (a status effect kind).
package net.minecraft.potion;

import net.minecraftforge.registries.ForgeRegistryEntry;

public class Effect extends ForgeRegistryEntry<Effect> {
    public Effect() {
    }

    @Override
    public String toString() {
        return String.valueOf(getRegistryName());
    }
}
