// Stand-in for Minecraft 1.16.5's net.minecraft.world.gen.feature.template.Template (called members only).
package net.minecraft.world.gen.feature.template;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.NumberNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Mirror;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MutableBoundingBox;
import net.minecraft.util.math.vector.Vector3i;
import net.minecraft.world.ISeedReader;

/**
 * A structure read from structure NBT: {size: [x, y, z], palette: [{Name, Properties}], blocks:
 * [{pos: [x, y, z], state: index, nbt: {...}}]}. Placed blocks are mirrored, then rotated about
 * the origin, then moved to the placement position.
 */
public class Template {
    private final int sizeX, sizeY, sizeZ;
    private final List<int[]> positions = new ArrayList<>();
    private final List<BlockState> states = new ArrayList<>();
    private final List<CompoundNBT> tileTags = new ArrayList<>();

    public Template(CompoundNBT tag) {
        ListNBT size = tag.func_150295_c("size", 3);
        sizeX = size.size() == 3 ? intAt(size, 0) : 0;
        sizeY = size.size() == 3 ? intAt(size, 1) : 0;
        sizeZ = size.size() == 3 ? intAt(size, 2) : 0;
        // Only a single palette list is read. The public Template also accepts a palettes list of
        // several, picks one at random when placing, and so uses the random argument, which this
        // stub ignores.
        ListNBT paletteTags = tag.func_150295_c("palette", 10);
        BlockState[] palette = new BlockState[paletteTags.size()];
        for (int i = 0; i < palette.length; i++) palette[i] = BlockState.fromTag(paletteTags.func_150305_b(i));
        ListNBT blocks = tag.func_150295_c("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundNBT block = blocks.func_150305_b(i);
            ListNBT pos = block.func_150295_c("pos", 3);
            int index = block.func_74762_e("state");
            if (pos.size() != 3 || index < 0 || index >= palette.length) continue;
            positions.add(new int[] {intAt(pos, 0),
                    intAt(pos, 1), intAt(pos, 2)});
            states.add(palette[index]);
            tileTags.add(block.func_150297_b("nbt", 10) ? block.func_74775_l("nbt") : null);
        }
    }

    private static int intAt(ListNBT list, int index) { return ((NumberNBT) list.get(index)).getValue().intValue(); }

    /** The size after rotation (x and z swap for quarter turns). */
    public Vector3i func_186257_a(Rotation rotation) {
        boolean swap = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
        return new Vector3i(swap ? sizeZ : sizeX, sizeY, swap ? sizeX : sizeZ);
    }

    private static int[] transform(PlacementSettings settings, int x, int y, int z) {
        if (settings.mirror() == Mirror.LEFT_RIGHT) z = -z;
        else if (settings.mirror() == Mirror.FRONT_BACK) x = -x;
        int[] xz = settings.rotation().rotate(x, z);
        return new int[] {xz[0], y, xz[1]};
    }

    /** The box the template covers when placed at pos. */
    public MutableBoundingBox func_215388_b(PlacementSettings settings, BlockPos pos) {
        int[] a = transform(settings, 0, 0, 0);
        int[] b = transform(settings, Math.max(0, sizeX - 1), Math.max(0, sizeY - 1), Math.max(0, sizeZ - 1));
        return new MutableBoundingBox(pos.func_177958_n() + Math.min(a[0], b[0]), pos.func_177956_o() + Math.min(a[1], b[1]),
                pos.func_177952_p() + Math.min(a[2], b[2]), pos.func_177958_n() + Math.max(a[0], b[0]),
                pos.func_177956_o() + Math.max(a[1], b[1]), pos.func_177952_p() + Math.max(a[2], b[2]));
    }

    /** Writes the blocks (and tile entity data) inside the settings' box; false for an empty template. */
    public boolean func_237146_a_(ISeedReader world, BlockPos pos, BlockPos pivot, PlacementSettings settings, Random random, int flags) {
        // The template's entities are never read or placed here, whatever ignoreEntities says,
        // unlike the public class, which places them unless told to ignore them.
        if (positions.isEmpty()) return false;
        MutableBoundingBox box = settings.bounds();
        for (int i = 0; i < positions.size(); i++) {
            int[] p = positions.get(i);
            int[] t = transform(settings, p[0], p[1], p[2]);
            BlockPos at = new BlockPos(pos.func_177958_n() + t[0], pos.func_177956_o() + t[1], pos.func_177952_p() + t[2]);
            if (box != null && !box.isInside(at.func_177958_n(), at.func_177956_o(), at.func_177952_p())) continue;
            // States are written as stored, without the settings' mirror and rotation. The public
            // Template mirrors and rotates each block state, so directional blocks face
            // differently here.
            world.func_180501_a(at, states.get(i), flags);
            CompoundNBT tileTag = tileTags.get(i);
            if (tileTag != null) {
                TileEntity tile = world.func_175625_s(at);
                if (tile != null) {
                    CompoundNBT copy = tileTag.func_74737_b();
                    copy.func_74768_a("x", at.func_177958_n());
                    copy.func_74768_a("y", at.func_177956_o());
                    copy.func_74768_a("z", at.func_177952_p());
                    tile.read(states.get(i), copy);
                }
            }
        }
        return true;
    }
}
