// Stand-in for Minecraft 1.16.5's net.minecraft.loot.LootPool (named rolls over weighted entries, with conditions).
package net.minecraft.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.item.ItemStack;
import net.minecraft.loot.conditions.ILootCondition;

public class LootPool {
    private final String name;
    private final IRandomRange rolls;
    private final List<ILootCondition> conditions;
    private final List<LootEntry> entries;

    private LootPool(String name, IRandomRange rolls, List<ILootCondition> conditions, List<LootEntry> entries) {
        this.name = name;
        this.rolls = rolls;
        this.conditions = conditions;
        this.entries = entries;
    }

    public static Builder func_216096_a() { return new Builder(); }

    public String getName() { return name; }
    public List<LootEntry> getEntries() { return Collections.unmodifiableList(entries); }

    /** Every condition must pass; then each roll picks one entry by weight. */
    public void generate(LootContext context, Consumer<ItemStack> out) {
        // Minecraft also filters entries by their own conditions, adds luck-based bonus rolls and
        // applies pool functions, and none of these happen here.
        for (ILootCondition condition : conditions) if (!condition.test(context)) return;
        int total = 0;
        for (LootEntry entry : entries) total += entry.getWeight();
        if (total <= 0) return;
        for (int roll = rolls.generateInt(context.func_216032_b()); roll > 0; roll--) {
            int pick = context.func_216032_b().nextInt(total);
            for (LootEntry entry : entries) {
                pick -= entry.getWeight();
                if (pick < 0) {
                    ItemStack stack = entry.create(context);
                    if (!stack.func_190926_b()) out.accept(stack);
                    break;
                }
            }
        }
    }

    public static class Builder {
        private String name;
        private IRandomRange rolls = ConstantRange.func_215835_a(1);
        private final List<ILootCondition> conditions = new ArrayList<>();
        private final List<LootEntry> entries = new ArrayList<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder func_216046_a(IRandomRange rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder func_212840_b_(ILootCondition.IBuilder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder func_216045_a(LootEntry.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool func_216044_b() {
            return new LootPool(name == null ? "pool" + System.identityHashCode(this) : name, rolls, new ArrayList<>(conditions), new ArrayList<>(entries));
        }
    }
}
