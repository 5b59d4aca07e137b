// Stand-in for Minecraft 1.16.5's net.minecraft.loot.conditions.ILootCondition (a test on a loot roll).
package net.minecraft.loot.conditions;

import java.util.function.Predicate;

import net.minecraft.loot.LootConditionType;
import net.minecraft.loot.LootContext;

public interface ILootCondition extends Predicate<LootContext> {
    LootConditionType func_230419_b_();

    interface IBuilder {
        ILootCondition build();
    }
}
