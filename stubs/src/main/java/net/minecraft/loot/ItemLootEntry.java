// Stand-in for Minecraft 1.16.5's net.minecraft.loot.ItemLootEntry (one stack of an item).
package net.minecraft.loot;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IItemProvider;

public class ItemLootEntry extends LootEntry {
    private final Item item;

    private ItemLootEntry(Item item, int weight) {
        super(weight);
        this.item = item;
    }

    public Item getItem() { return item; }
    /**
     * This always gives one plain stack, whereas Minecraft's entry also runs its loot functions on
     * it.
     */
    @Override public ItemStack create(LootContext context) { return new ItemStack(item); }

    public static Builder func_216168_a(IItemProvider item) {
        return new Builder(item.asItem());
    }

    public static class Builder extends LootEntry.Builder<Builder> {
        private final Item item;

        Builder(Item item) {
            this.item = item;
        }

        @Override public ItemLootEntry build() { return new ItemLootEntry(item, weight); }
    }
}
