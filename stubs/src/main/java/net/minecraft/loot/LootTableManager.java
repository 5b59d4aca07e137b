// Stand-in for Minecraft 1.16.5's loot table manager (net.minecraft.loot.LootTableManager): the vanilla
// chest tables as plain tables, plus registered ones; each fires LootTableLoadEvent once, when first asked for.
package net.minecraft.loot;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.item.Items;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;

public class LootTableManager {
    private static final Set<String> VANILLA = new HashSet<>(Arrays.asList(
            "chests/shipwreck_treasure", "chests/shipwreck_supply", "chests/shipwreck_map", "chests/buried_treasure",
            "chests/village/village_weaponsmith", "chests/village/village_armorer", "chests/desert_pyramid",
            "chests/simple_dungeon", "chests/abandoned_mineshaft", "chests/underwater_ruin_big",
            "chests/underwater_ruin_small", "chests/nether_bridge", "chests/end_city_treasure", "chests/stronghold_corridor"));

    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();
    private final Map<ResourceLocation, LootTable> loaded = new HashMap<>();

    /** Adds a table under an id (before it is first asked for). */
    public synchronized void register(ResourceLocation id, LootTable table) {
        tables.put(id, table);
        loaded.remove(id);
    }

    /** The table, or LootTable.field_186464_a for an unknown id. */
    public synchronized LootTable func_186521_a(ResourceLocation id) {
        LootTable table = loaded.get(id);
        if (table != null) return table;
        table = tables.get(id);
        if (table == null && "minecraft".equals(id.func_110624_b()) && VANILLA.contains(id.func_110623_a())) {
            table = LootTable.builder().pool(LootPool.func_216096_a().name("main").func_216046_a(ConstantRange.func_215835_a(3))
                    .func_216045_a(ItemLootEntry.func_216168_a(Items.field_151121_aF).func_216086_a(10))
                    .func_216045_a(ItemLootEntry.func_216168_a(Items.field_151166_bC).func_216086_a(3))
                    .func_216045_a(ItemLootEntry.func_216168_a(Items.field_151040_l))
                    .func_216044_b()).build();
        }
        if (table == null) return LootTable.field_186464_a;
        MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(id, table));
        loaded.put(id, table);
        return table;
    }
}
