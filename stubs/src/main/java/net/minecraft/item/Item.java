// Stand-in for Minecraft 1.16.5's net.minecraft.item.Item (called members and what inventories need).
package net.minecraft.item;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.fluid.FluidState;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Hand;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceContext;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class Item extends ForgeRegistryEntry<Item> implements IItemProvider {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    @Override public Item asItem() { return this; }
    public ItemGroup getGroup() { return properties.group; }
    public int getMaxStackSize() { return properties.maxStack; }
    public boolean isImmuneToFire() { return properties.fireResistant; }
    public boolean isFood() { return properties.food; }

    /** Right click with the item; the default passes. */
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        // This stub passes for food items too, while the game's default starts eating an edible
        // item and fails when it cannot be eaten.
        return ActionResult.func_226250_c_(player.func_184586_b(hand));
    }

    /** Enchantment glint. */
    public boolean func_77636_d(ItemStack stack) { return false; }

    /** Adds tooltip lines. */
    public void func_77624_a(ItemStack stack, World world, List<ITextComponent> tooltip, ITooltipFlag flag) {
    }

    /** Ray from the player's eyes along the look, 5 blocks; stops at blocks with collision and, unless NONE, at fluids. */
    protected static RayTraceResult func_219968_a(World world, PlayerEntity player, RayTraceContext.FluidMode fluids) {
        Vector3d eye = player.func_174824_e(1.0F);
        Vector3d step = player.func_70676_i(1.0F).func_72432_b().func_186678_a(0.01);
        Vector3d at = eye;
        // The ray moves in 0.01 steps, so 501 samples reach 5.00 blocks, and it hits whole block
        // cells, while the game clips against collision shapes and takes the reach from the
        // player's reach attribute.
        for (int i = 0; i <= 500; i++, at = at.func_72441_c(step.field_72450_a, step.field_72448_b, step.field_72449_c)) {
            BlockPos pos = new BlockPos(at.field_72450_a, at.field_72448_b, at.field_72449_c);
            FluidState fluid = world.func_204610_c(pos);
            boolean fluidHit = fluids != RayTraceContext.FluidMode.NONE && !fluid.func_206888_e()
                    && (fluids == RayTraceContext.FluidMode.ANY || fluid.getLevel() == 8 && !fluid.isFalling());
            if (fluidHit || world.func_180495_p(pos).blocksMovement()) return new RayTraceResult(RayTraceResult.Type.BLOCK, at, pos);
        }
        return new RayTraceResult(RayTraceResult.Type.MISS, at, new BlockPos(at.field_72450_a, at.field_72448_b, at.field_72449_c));
    }

    @Override
    public String toString() {
        return getRegistryName() == null ? getClass().getSimpleName() : getRegistryName().func_110623_a();
    }

    public static class Properties {
        ItemGroup group;
        int maxStack = 64;
        boolean fireResistant;
        boolean food;

        public Properties func_200916_a(ItemGroup group) {
            this.group = group;
            return this;
        }

        public Properties func_200917_a(int maxStack) {
            this.maxStack = maxStack;
            return this;
        }

        public Properties func_234689_a_() {
            fireResistant = true;
            return this;
        }

        public Properties food() {
            food = true;
            return this;
        }
    }
}
