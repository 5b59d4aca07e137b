// Stand-in for Minecraft 1.16.5's net.minecraft.loot.LootConditionType (a registered condition kind).
package net.minecraft.loot;

import net.minecraft.loot.conditions.ILootCondition;

/**
 * Unlike Minecraft, extends no LootType base class.
 */
public class LootConditionType {
    private final ILootSerializer<? extends ILootCondition> serializer;

    public LootConditionType(ILootSerializer<? extends ILootCondition> serializer) {
        this.serializer = serializer;
    }

    public ILootSerializer<? extends ILootCondition> getSerializer() { return serializer; }
}
