// Stand-in for Minecraft 1.16.5's player inventory (PlayerEntity.field_71071_by; called members only).
package net.minecraft.entity.player;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;

/** 36 main slots (0-8 the hotbar), 4 armour slots (36-39), the off hand (40). */
public class PlayerInventory {
    public static final int MAIN = 36, OFFHAND = 40;
    public final PlayerEntity field_70458_d;
    private final ItemStack[] slots = new ItemStack[41];
    /** Selected hotbar slot. */
    public int selected;

    public PlayerInventory(PlayerEntity player) {
        this.field_70458_d = player;
        java.util.Arrays.fill(slots, ItemStack.field_190927_a);
    }

    public int func_70302_i_() { return slots.length; }
    public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.field_190927_a; }
    public void func_70299_a(int slot, ItemStack stack) { if (slot >= 0 && slot < slots.length) slots[slot] = stack == null ? ItemStack.field_190927_a : stack; }

    /** Adds the stack to matching stacks, then to empty main slots; the given stack shrinks by what fitted. */
    public boolean func_70441_a(ItemStack stack) {
        // The game fills the selected and off-hand stacks first and returns true when any part
        // fitted; this stub fills main slots in order and returns true only when all of it fitted.
        if (stack.func_190926_b()) return false;
        for (int pass = 0; pass < 2 && !stack.func_190926_b(); pass++) {
            for (int i = 0; i < MAIN && !stack.func_190926_b(); i++) {
                ItemStack here = slots[i];
                if (pass == 0 && !here.func_190926_b() && ItemStack.sameItemAndTag(here, stack) && here.func_190916_E() < here.func_77976_d()) {
                    int moved = Math.min(stack.func_190916_E(), here.func_77976_d() - here.func_190916_E());
                    here.func_190917_f(moved);
                    stack.func_190918_g(moved);
                } else if (pass == 1 && here.func_190926_b()) {
                    slots[i] = stack.func_77946_l();
                    stack.func_190920_e(0);
                }
            }
        }
        return stack.func_190926_b();
    }

    /** Drops every stack into the world and empties the inventory. */
    public void func_70436_m() {
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].func_190926_b()) field_70458_d.func_71019_a(slots[i], true);
            slots[i] = ItemStack.field_190927_a;
        }
    }

    public ListNBT write(ListNBT list) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].func_190926_b()) continue;
            CompoundNBT tag = slots[i].write(new CompoundNBT());
            // The game stores Slot as a byte, with armour as 100-103 and the off hand as 150.
            tag.func_74768_a("Slot", i);
            list.add(tag);
        }
        return list;
    }

    public void read(ListNBT list) {
        java.util.Arrays.fill(slots, ItemStack.field_190927_a);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT tag = list.func_150305_b(i);
            func_70299_a(tag.func_74762_e("Slot"), ItemStack.read(tag));
        }
    }
}
