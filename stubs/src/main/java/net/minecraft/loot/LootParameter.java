// Stand-in for Minecraft 1.16.5's net.minecraft.loot.LootParameter (a typed key of a loot context).
package net.minecraft.loot;

public final class LootParameter<T> {
    private final String name;

    public LootParameter(String name) {
        this.name = name;
    }

    @Override public String toString() { return "<parameter " + name + ">"; }
}
