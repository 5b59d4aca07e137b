// Stand-in for Minecraft 1.16.5's net.minecraft.loot.LootEntry (a weighted choice in a pool).
package net.minecraft.loot;

import net.minecraft.item.ItemStack;

public abstract class LootEntry {
    private final int weight;

    protected LootEntry(int weight) {
        this.weight = weight;
    }

    /**
     * This weight is fixed, whereas Minecraft adds quality times luck, floors the result and never
     * goes below zero.
     */
    public int getWeight() { return weight; }

    public abstract ItemStack create(LootContext context);

    public abstract static class Builder<T extends Builder<T>> {
        protected int weight = 1;

        @SuppressWarnings("unchecked")
        public T func_216086_a(int weight) {
            this.weight = weight;
            return (T) this;
        }

        public abstract LootEntry build();
    }
}
