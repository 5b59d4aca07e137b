// Stand-in for Minecraft 1.16.5's net.minecraft.item.ItemStack (an item, a count and an NBT tag).
package net.minecraft.item;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack((IItemProvider) null);

    private final Item item;
    private int count;
    private CompoundNBT tag;

    public ItemStack(IItemProvider item) {
        this(item, 1);
    }

    public ItemStack(IItemProvider item, int count) {
        this.item = item == null ? null : item.asItem();
        // A null item gives count 0 here, whereas Minecraft's constructor keeps the given count;
        // the stack is empty in both cases.
        this.count = item == null ? 0 : count;
    }

    public boolean func_190926_b() {
        return this == field_190927_a || item == null || item == Items.field_190931_a || count <= 0;
    }

    public Item func_77973_b() { return func_190926_b() ? Items.field_190931_a : item; }
    public int func_190916_E() { return func_190926_b() ? 0 : count; }
    public void func_190920_e(int count) { this.count = count; }
    public void func_190917_f(int amount) { count += amount; }
    public void func_190918_g(int amount) { count -= amount; }
    public int func_77976_d() { return func_77973_b().getMaxStackSize(); }
    public boolean func_222117_E() { return func_77973_b().isFood(); }

    public boolean func_77942_o() { return !func_190926_b() && tag != null && !tag.isEmpty(); }
    public CompoundNBT func_77978_p() { return tag; }
    public void func_77982_d(CompoundNBT tag) { this.tag = tag; }

    public CompoundNBT func_196082_o() {
        if (tag == null) tag = new CompoundNBT();
        return tag;
    }

    public ItemStack func_77946_l() {
        if (func_190926_b()) return field_190927_a;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.func_74737_b();
        return copy;
    }

    /** Same item and tag (count ignored). */
    public static boolean sameItemAndTag(ItemStack a, ItemStack b) {
        return a.func_77973_b() == b.func_77973_b() && java.util.Objects.equals(a.tag, b.tag);
    }

    /** Saves as {id, Count, tag}. */
    public CompoundNBT write(CompoundNBT nbt) {
        // Forge's ItemStack also saves capability data under ForgeCaps, but this one writes none
        // and read ignores it.
        nbt.func_74778_a("id", String.valueOf(func_77973_b().getRegistryName()));
        nbt.putByte("Count", (byte) func_190916_E());
        if (tag != null) nbt.func_218657_a("tag", tag.func_74737_b());
        return nbt;
    }

    /** Reads write's form; unknown items give EMPTY. */
    public static ItemStack read(CompoundNBT nbt) {
        Item item = null;
        try {
            ResourceLocation id = new ResourceLocation(nbt.func_74779_i("id"));
            item = Items.byName(id);
            if (item == null) item = ForgeRegistries.ITEMS.getValue(id);
        } catch (IllegalArgumentException ignored) {
            // unreadable id
        }
        if (item == null) return field_190927_a;
        ItemStack stack = new ItemStack(item, nbt.getByte("Count"));
        if (nbt.func_150297_b("tag", 10)) stack.tag = nbt.func_74775_l("tag").func_74737_b();
        return stack;
    }

    @Override
    public String toString() {
        return func_190916_E() + " " + func_77973_b();
    }
}
