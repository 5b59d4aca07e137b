// Stand-in for Minecraft 1.16.5's net.minecraft.loot.LootTable (named pools rolled into item stacks).
package net.minecraft.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.ItemStack;

public class LootTable {
    /** The table for unknown ids. */
    public static final LootTable field_186464_a = new LootTable();

    private final List<LootPool> pools = new ArrayList<>();

    public static Builder builder() { return new Builder(); }

    public LootPool getPool(String name) {
        for (LootPool pool : pools) if (pool.getName().equals(name)) return pool;
        return null;
    }

    public void addPool(LootPool pool) {
        // Forge's addPool also throws once the table is frozen after loading, which never happens
        // in this stub.
        if (getPool(pool.getName()) != null) throw new RuntimeException("Attempted to add a duplicate pool to loot table: " + pool.getName());
        pools.add(pool);
    }

    public List<LootPool> getPools() { return pools; }

    public List<ItemStack> generate(LootContext context) {
        List<ItemStack> out = new ArrayList<>();
        for (LootPool pool : pools) pool.generate(context, out::add);
        return out;
    }

    public static class Builder {
        private final LootTable table = new LootTable();

        public Builder pool(LootPool pool) {
            table.addPool(pool);
            return this;
        }

        public LootTable build() { return table; }
    }
}
