// Stand-in for Minecraft 1.16.5's net.minecraft.stats.Stats (called members only).
package net.minecraft.stats;

import net.minecraft.item.Item;

public final class Stats {
    /** Items used. */
    public static final StatType<Item> field_75929_E = new StatType<>("used");

    private Stats() {}
}
