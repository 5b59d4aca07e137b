/*
 * Defines an invisible, waterloggable block whose light value comes from its LEVEL state property.
 * The constructor sets block properties and defaults LEVEL to 15 and WATERLOGGED to false. The
 * state-container override registers both properties, and the fluid override reports a fluid state
 * only when WATERLOGGED is true.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockRenderType;
import net.minecraft.block.BlockState;
import net.minecraft.block.IWaterLoggable;
import net.minecraft.block.material.Material;
import net.minecraft.fluid.FluidState;
import net.minecraft.fluid.Fluids;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.IntegerProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.state.properties.BlockStateProperties;

public final class LegacyLightBlock extends Block implements IWaterLoggable {
    /**
     * Range 0..15; the properties lambda reads this value per state.
     */
    public static final IntegerProperty LEVEL = IntegerProperty.func_177719_a("level", 0, 15);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.field_208198_y;

    public LegacyLightBlock() {
        super(AbstractBlock.Properties.func_200945_a(Material.field_151592_s)
                .func_200942_a()
                .func_226896_b_()
                .func_200948_a(-1.0F, 3_600_000.0F)
                .func_222380_e()
                .func_235838_a_(state -> state.func_177229_b(LEVEL)));
        // Both properties must be registered in func_206840_a before this default state can set
        // them.
        func_180632_j(this.field_176227_L.func_177621_b()
                .func_206870_a(LEVEL, 15).func_206870_a(WATERLOGGED, false));
    }

    /**
     * Adding LEVEL and WATERLOGGED here is what makes every combination of the two a valid block
     * state.
     */
    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(LEVEL, WATERLOGGED);
    }

    @Override
    public BlockRenderType func_149645_b(BlockState state) {
        return BlockRenderType.INVISIBLE;
    }

    /**
     * When waterlogged, returns Fluids.field_204546_a via func_207204_a(false); otherwise defers
     * to Block.
     */
    @Override
    public FluidState func_204507_t(BlockState state) {
        return state.func_177229_b(WATERLOGGED)
                ? Fluids.field_204546_a.func_207204_a(false)
                : super.func_204507_t(state);
    }
}
