/*
 * Hooks the head of ChunkSerializer.read so that the saved chunk tag is passed to
 * HistoricalSectionStorage.normalize before vanilla parses it. Two guards run in order, the
 * dimension key and then the generator, and either one returning early leaves the tag untouched.
 */
package br.com.zalrerix.opwllegacy.compat.mixin;

import br.com.zalrerix.opwllegacy.compat.HistoricalSectionStorage;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceChunkGenerator;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.village.PointOfInterestManager;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.chunk.storage.ChunkSerializer;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.feature.template.TemplateManager;
import net.minecraft.world.server.ServerWorld;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Normalize historical section storage before vanilla reads a saved chunk.
 *
 * <p>Only applies to overworld chunks whose generator is a OnePiece generator
 * with vertical version 1.
 */
@Mixin(ChunkSerializer.class)
public abstract class ChunkSerializerStorageMixin {

    /**
     * Injecting at HEAD means normalize sees the raw tag before any of read's own code runs. The
     * injection neither cancels read nor changes its return value.
     */
    @Inject(method = "read", at = @At("HEAD"))
    private static void opwllegacy$readHistoricalStorage(ServerWorld world, TemplateManager templates,
            PointOfInterestManager points, ChunkPos position, CompoundNBT chunk,
            CallbackInfoReturnable<ChunkPrimer> callback) {
        if (!world.func_234923_W_().equals(World.field_234918_g_)) {
            return;
        }
        // Both conditions must hold: any other generator class, or a OnePieceChunkGenerator whose
        // verticalVersion is 0 or 2, skips normalization.
        ChunkGenerator generator = world.func_72863_F().func_201711_g();
        if (!(generator instanceof OnePieceChunkGenerator)
                || ((OnePieceChunkGenerator) generator).worldOptions().verticalVersion() != 1) {
            return;
        }
        HistoricalSectionStorage.normalize(chunk);
    }
}
