// Stand-in for Minecraft 1.16.5's net.minecraft.client.renderer.ItemRenderer (called members only; draws nothing).
package net.minecraft.client.renderer;

import net.minecraft.item.ItemStack;

public class ItemRenderer {
    public void func_180450_b(ItemStack stack, int x, int y) {
    }
}
