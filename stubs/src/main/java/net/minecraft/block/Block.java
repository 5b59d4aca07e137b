// Stand-in for Minecraft 1.16.5's net.minecraft.block.Block (called members and what worlds need).
package net.minecraft.block;

import net.minecraft.fluid.FluidState;
import net.minecraft.fluid.Fluids;
import net.minecraft.state.StateContainer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.IBlockReader;

public class Block extends AbstractBlock {
    protected final StateContainer<Block, BlockState> field_176227_L;
    private BlockState defaultState;

    public Block(AbstractBlock.Properties properties) {
        super(properties);
        StateContainer.Builder<Block, BlockState> builder = new StateContainer.Builder<>(this);
        func_206840_a(builder);
        field_176227_L = builder.create(BlockState::new);
        defaultState = field_176227_L.func_177621_b();
    }

    /** Subclasses add their properties here; called from the constructor. */
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
    }

    public final BlockState func_176223_P() { return defaultState; }
    protected final void func_180632_j(BlockState state) { defaultState = state; }
    public StateContainer<Block, BlockState> getStateContainer() { return field_176227_L; }

    public BlockRenderType func_149645_b(BlockState state) { return BlockRenderType.MODEL; }

    /** The fluid in a state of this block (empty unless the block is a liquid). */
    public FluidState func_204507_t(BlockState state) {
        return Fluids.EMPTY.getDefaultState();
    }

    public int getLightValue(BlockState state) { return properties.light.applyAsInt(state); }

    /**
     * A tile entity here exists just when Properties got a factory; vanilla Properties have no
     * such setting, and Forge decides it in the block class itself.
     */
    public boolean hasTileEntity(BlockState state) { return properties.tileEntity != null; }

    public TileEntity createTileEntity(BlockState state, IBlockReader world) {
        return properties.tileEntity == null ? null : properties.tileEntity.get();
    }

    @Override
    public String toString() {
        // Falls back to the class name while unregistered, where vanilla prints the null registry
        // name.
        return "Block{" + (getRegistryName() == null ? getClass().getSimpleName() : getRegistryName()) + "}";
    }
}
