// Stand-in for Minecraft 1.16.5's net.minecraft.tileentity.LockableLootTileEntity (a chest: 27 slots,
// or a loot table id and seed until its loot is rolled).
package net.minecraft.tileentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.block.BlockState;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.item.ItemStack;
import net.minecraft.loot.LootContext;
import net.minecraft.loot.LootParameters;
import net.minecraft.loot.LootTable;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.server.ServerWorld;

public class LockableLootTileEntity extends TileEntity implements INamedContainerProvider {
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(27, ItemStack.field_190927_a));
    private ResourceLocation lootTable;
    private long lootTableSeed;

    public LockableLootTileEntity() {
        super("minecraft:chest");
    }

    public ResourceLocation getLootTable() { return lootTable; }
    public long getLootTableSeed() { return lootTableSeed; }
    public int getSizeInventory() { return items.size(); }
    public ItemStack getStackInSlot(int slot) { return items.get(slot); }
    public void setInventorySlotContents(int slot, ItemStack stack) { items.set(slot, stack); func_70296_d(); }
    @Override public ITextComponent getDisplayName() { return new TranslationTextComponent("container.chest"); }

    public void func_189404_a(ResourceLocation table, long seed) {
        this.lootTable = table;
        this.lootTableSeed = seed;
        func_70296_d();
    }

    /** Rolls the loot table (resolved by the caller) into random empty slots, once; the table id is then cleared. */
    public void fillWithLoot(LootTable table, ServerWorld world) {
        if (lootTable == null) return;
        Random random = lootTableSeed == 0L ? new Random() : new Random(lootTableSeed);
        lootTable = null;
        LootContext context = new LootContext(world, random).with(LootParameters.field_237457_g_, Vector3d.field_186680_a
                .func_72441_c(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5));
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) if (items.get(i).func_190926_b()) free.add(i);
        Collections.shuffle(free, random);
        for (ItemStack stack : table.generate(context)) {
            if (free.isEmpty()) break;
            // Each generated stack goes whole into one free slot in this stub, unlike Minecraft's
            // loot filling, which also splits stacks to spread them over empty slots.
            items.set(free.remove(free.size() - 1), stack);
        }
        func_70296_d();
    }

    /** Saves LootTable (+LootTableSeed) while unrolled, else Items with their Slot. */
    @Override
    public CompoundNBT func_189515_b(CompoundNBT tag) {
        super.func_189515_b(tag);
        if (lootTable != null) {
            tag.func_74778_a("LootTable", lootTable.toString());
            if (lootTableSeed != 0L) tag.func_74772_a("LootTableSeed", lootTableSeed);
        } else {
            ListNBT list = new ListNBT();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).func_190926_b()) continue;
                CompoundNBT entry = items.get(i).write(new CompoundNBT());
                entry.putByte("Slot", (byte) i);
                list.add(entry);
            }
            // An empty chest gets no Items key in this stub, while Minecraft writes an empty Items
            // list.
            if (!list.isEmpty()) tag.func_218657_a("Items", list);
        }
        return tag;
    }

    @Override
    public void read(BlockState state, CompoundNBT tag) {
        super.read(state, tag);
        Collections.fill(items, ItemStack.field_190927_a);
        if (tag.func_150297_b("LootTable", 8)) {
            lootTable = new ResourceLocation(tag.func_74779_i("LootTable"));
            lootTableSeed = tag.func_74763_f("LootTableSeed");
        } else {
            lootTable = null;
            ListNBT list = tag.func_150295_c("Items", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundNBT entry = list.func_150305_b(i);
                int slot = entry.getByte("Slot") & 255;
                if (slot < items.size()) items.set(slot, ItemStack.read(entry));
            }
        }
    }
}
