package br.com.zalrerix.opwllegacy.compat.mixin;

import br.com.zalrerix.opwllegacy.worldgen.RedLineOverride;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.WorldGenRegion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Passes the block writes made inside an open RedLineOverride scope through its filters: chunk
 * writes during carving are chunk-local, region writes during decoration use world positions.
 * Outside a scope both filters return the requested state.
 */
@Mixin({ChunkPrimer.class, WorldGenRegion.class})
public abstract class RedLineWriteMixin {
    @ModifyVariable(method = "func_177436_a", at = @At("HEAD"), argsOnly = true)
    private BlockState opwllegacy$carvedState(BlockState requested, BlockPos position) {
        return RedLineOverride.filterChunk(position, requested, ((IChunk) (Object) this).func_76632_l());
    }

    @ModifyVariable(method = "func_180501_a", at = @At("HEAD"), argsOnly = true)
    private BlockState opwllegacy$decoratedState(BlockState requested, BlockPos position) {
        return RedLineOverride.filter(position, requested);
    }
}
