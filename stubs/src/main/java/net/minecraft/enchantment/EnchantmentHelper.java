// Stand-in for Minecraft 1.16.5's net.minecraft.enchantment.EnchantmentHelper (called members only).
package net.minecraft.enchantment;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    /** The stack carries the curse of vanishing (tag Enchantments: [{id: "minecraft:vanishing_curse"}]). */
    public static boolean func_190939_c(ItemStack stack) {
        CompoundNBT tag = stack.func_77978_p();
        if (stack.func_190926_b() || tag == null) return false;
        ListNBT list = tag.func_150295_c("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            String id = list.func_150305_b(i).func_74779_i("id");
            if (id.equals("minecraft:vanishing_curse") || id.equals("vanishing_curse")) return true;
        }
        return false;
    }
}
