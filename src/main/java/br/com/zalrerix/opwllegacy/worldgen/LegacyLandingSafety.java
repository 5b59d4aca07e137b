/*
 * Finds landing spots for a player and judges whether a block position is dry, solid footing.
 * columnSurface takes one column's heightmap top and accepts it only if the chunk is loaded, the
 * ground passes dryGround and the player's box fits there. surface requires the whole surrounding
 * 5x5 area to pass that test at nearly the same height. nearSurface spirals outward calling
 * surface, and highPosition picks a drop height above a chosen landing.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import net.minecraft.block.Block;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ServerWorld;

public final class LegacyLandingSafety {
    private LegacyLandingSafety() {
    }

    /**
     * Fails first if any of three level.func_204610_c checks on pos and its two vertical
     * neighbours fails. It then fails if pos or either of two offsets below it holds one of the
     * eight listed blocks. Finally it requires the state below pos to pass func_224755_d for its
     * UP face.
     */
    public static boolean dryGround(ServerWorld level, BlockPos pos) {
        if (!level.func_204610_c(pos).func_206888_e()
                || !level.func_204610_c(pos.func_177984_a()).func_206888_e()
                || !level.func_204610_c(pos.func_177977_b()).func_206888_e()) {
            return false;
        }
        for (BlockPos check : new BlockPos[]{pos, pos.func_177977_b(), pos.func_177979_c(2)}) {
            Block block = level.func_180495_p(check).func_177230_c();
            if (block == Blocks.field_196814_hQ
                    || block == Blocks.field_150434_aF
                    || block == Blocks.field_222433_lV
                    || block == Blocks.field_235367_mf_
                    || block == Blocks.field_150480_ab
                    || block == Blocks.field_235335_bO_
                    || block == Blocks.field_150353_l
                    || block == Blocks.field_222434_lW) {
                return false;
            }
        }
        return level.func_180495_p(pos.func_177977_b()).func_224755_d(level, pos.func_177977_b(), Direction.UP);
    }

    /**
     * Every column in the 5x5 square around (x, z), centre included, must have a valid surface
     * within 2 blocks of the centre's height. For example, centre y 70 with a neighbour at 73
     * rejects the spot; any unloaded or failing neighbour also rejects it.
     */
    public static BlockPos surface(ServerWorld level, ServerPlayerEntity player, int x, int z) {
        BlockPos center = columnSurface(level, player, x, z);
        if (center == null) {
            return null;
        }
        for (int dz = -2; dz <= 2; dz++) {
            for (int dx = -2; dx <= 2; dx++) {
                BlockPos neighbor = columnSurface(level, player, x + dx, z + dz);
                if (neighbor == null
                        || Math.abs(neighbor.func_177956_o() - center.func_177956_o()) > 2) {
                    return null;
                }
            }
        }
        return center;
    }

    /**
     * x >> 4 and x & 15 split a block coordinate into chunk and local parts, which also holds for
     * negatives: x = -1 gives chunk -1, local 15.
     */
    private static BlockPos columnSurface(ServerWorld level, ServerPlayerEntity player, int x, int z) {
        Chunk loaded = level.func_72863_F().func_225313_a(x >> 4, z >> 4);
        if (loaded == null) {
            return null;
        }
        // One above the MOTION_BLOCKING heightmap top, so the returned position is where feet
        // would stand.
        BlockPos pos = new BlockPos(x, loaded.func_201576_a(
                Heightmap.Type.MOTION_BLOCKING, x & 15, z & 15) + 1, z);
        if (pos.func_177956_o() < 1 || pos.func_177956_o() > 248 || !dryGround(level, pos)) {
            return null;
        }
        // Without a player, the box is 0.6 wide and 1.8 tall, centred in the column. With a
        // player, the player's own box is shifted by the gap between its three coordinates and the
        // column centre at pos.
        AxisAlignedBB box = player == null
                ? new AxisAlignedBB(x + .2, pos.func_177956_o(), z + .2, x + .8,
                pos.func_177956_o() + 1.8, z + .8)
                : player.func_174813_aQ().func_72317_d(x + .5 - player.func_226277_ct_(),
                pos.func_177956_o() - player.func_226278_cu_(), z + .5 - player.func_226281_cx_());
        if (box.field_72337_e >= 256.0 || !Double.isFinite(box.field_72337_e)) {
            return null;
        }
        // Every chunk under the box widened by one block must be present before the final
        // collision query runs.
        for (int cz = (int) Math.floor(box.field_72339_c - 1.0) >> 4;
             cz <= (int) Math.floor(box.field_72334_f + 1.0) >> 4; cz++) {
            for (int cx = (int) Math.floor(box.field_72340_a - 1.0) >> 4;
                 cx <= (int) Math.floor(box.field_72336_d + 1.0) >> 4; cx++) {
                if (level.func_72863_F().func_225313_a(cx, cz) == null) {
                    return null;
                }
            }
        }
        return level.func_226665_a__(player, box) ? pos : null;
    }

    /**
     * Caps height at min(250, 254 - ceil(func_213302_cg)); a value of 1.8 gives 252, so the cap is
     * 250. Starters drop from the cap; others go at most 64 above the landing, so landing y 70
     * gives 134. Returns null when the cap is not above the landing.
     */
    public static BlockPos highPosition(ServerPlayerEntity player, BlockPos landing, boolean starter) {
        int maximum = Math.min(250, 254 - (int) Math.ceil(player.func_213302_cg()));
        if (maximum <= landing.func_177956_o()) {
            return null;
        }
        return new BlockPos(landing.func_177958_n(),
                starter ? maximum : Math.min(maximum, landing.func_177956_o() + 64),
                landing.func_177952_p());
    }

    /**
     * Walks square rings of radius 0 to 20 and tests only the perimeter cells, where the Chebyshev
     * distance equals the radius. The first spot surface accepts is returned, so closer rings
     * always win.
     */
    public static BlockPos nearSurface(ServerWorld level, ServerPlayerEntity player, BlockPos base) {
        for (int radius = 0; radius <= 20; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) == radius) {
                        int x = base.func_177958_n() + dx;
                        int z = base.func_177952_p() + dz;
                        BlockPos safe = surface(level, player, x, z);
                        if (safe != null) {
                            return safe;
                        }
                    }
                }
            }
        }
        return null;
    }
}
