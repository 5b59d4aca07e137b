// Stand-in for Minecraft 1.16.5's net.minecraft.entity.ai.attributes.Attribute (called members only).
package net.minecraft.entity.ai.attributes;

import net.minecraftforge.registries.ForgeRegistryEntry;

public class Attribute extends ForgeRegistryEntry<Attribute> {
    private final String name;
    private final double defaultValue;

    /**
     * Public here, while the game's constructor is protected.
     */
    public Attribute(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public double defaultValue() { return defaultValue; }
    public String toString() { return name; }
}
