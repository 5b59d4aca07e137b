// Stand-in for Minecraft 1.16.5's net.minecraft.entity.item.ItemEntity (called members only).
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.world.World;

public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.field_190927_a;

    public ItemEntity(EntityType<? extends ItemEntity> type, World world) {
        super(type, world);
    }

    public ItemEntity(World world, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, world);
        func_70107_b(x, y, z);
        this.stack = stack;
    }

    public ItemStack func_92059_d() { return stack; }

    @Override
    protected void writeAdditional(CompoundNBT tag) { tag.func_218657_a("Item", stack.write(new CompoundNBT())); }

    /**
     * The game also removes the entity when the stack it reads is empty, and it saves age, health
     * and pickup delay; this stub does neither.
     */
    @Override
    protected void readAdditional(CompoundNBT tag) { stack = ItemStack.read(tag.func_74775_l("Item")); }
}
