// Stand-in for Minecraft 1.16.5's net.minecraft.world.chunk.storage.ChunkSerializer (called members only).
package net.minecraft.world.chunk.storage;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.village.PointOfInterestManager;
import net.minecraft.world.chunk.AbstractChunk;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.gen.feature.template.TemplateManager;
import net.minecraft.world.server.ServerWorld;

/**
 * Chunk tags as saved in region files: {DataVersion, Level: {xPos, zPos, Status, Sections: [{Y,
 * Palette: [{Name, Properties}], BlockStates: long[]}], TileEntities: [...], Entities: [...]}}.
 * BlockStates packs palette indexes of at least 4 bits in index order (y, z, x), either without
 * crossing longs (1.16 form) or spanning them (older form).
 */
public final class ChunkSerializer {
    public static final int DATA_VERSION = 2586;

    private ChunkSerializer() {}

    /** Reads a saved chunk; a tag without Status counts as a full chunk. */
    public static ChunkPrimer read(ServerWorld world, TemplateManager templates, PointOfInterestManager points, ChunkPos pos, CompoundNBT tag) {
        // Only blocks, tile entities, entities and status are read; Minecraft's reader also
        // restores biomes, light, heightmaps, structures and scheduled ticks, and for full chunks
        // wraps a finished Chunk rather than returning a bare primer.
        CompoundNBT level = tag.func_74775_l("Level");
        ChunkPrimer primer = new ChunkPrimer(pos);
        primer.bindWorld(world);
        ListNBT sections = level.func_150295_c("Sections", 10);
        for (int i = 0; i < sections.size(); i++) {
            CompoundNBT section = sections.func_150305_b(i);
            int sectionY = section.getByte("Y");
            if (sectionY < 0 || sectionY > 15 || !section.func_150297_b("Palette", 9)) continue;
            ListNBT paletteTags = section.func_150295_c("Palette", 10);
            if (paletteTags.isEmpty()) continue;
            BlockState[] palette = new BlockState[paletteTags.size()];
            for (int p = 0; p < palette.length; p++) palette[p] = BlockState.fromTag(paletteTags.func_150305_b(p));
            long[] data = section.func_197645_o("BlockStates");
            int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.length - 1));
            int perLong = 64 / bits;
            // Minecraft 1.16.5 reads only the padded layout and leaves the older spanning form to
            // its data fixer; this stub decodes both.
            boolean padded = data.length == (4096 + perLong - 1) / perLong;
            long mask = (1L << bits) - 1;
            for (int index = 0; index < 4096; index++) {
                int value;
                if (data.length == 0) {
                    value = 0;
                } else if (padded) {
                    value = (int) ((data[index / perLong] >>> (index % perLong * bits)) & mask);
                } else {
                    long bit = (long) index * bits;
                    int word = (int) (bit >> 6), offset = (int) (bit & 63);
                    if (word >= data.length) break;
                    long v = data[word] >>> offset;
                    if (offset + bits > 64 && word + 1 < data.length) v |= data[word + 1] << (64 - offset);
                    value = (int) (v & mask);
                }
                BlockState state = value < palette.length ? palette[value] : palette[0];
                if (!state.func_196958_f()) primer.putState(index & 15, sectionY * 16 + (index >> 8), (index >> 4) & 15, state);
            }
        }
        ListNBT tiles = level.func_150295_c("TileEntities", 10);
        for (int i = 0; i < tiles.size(); i++) {
            CompoundNBT tileTag = tiles.func_150305_b(i);
            BlockPos at = new BlockPos(tileTag.func_74762_e("x"), tileTag.func_74762_e("y"), tileTag.func_74762_e("z"));
            BlockState state = primer.func_180495_p(at);
            TileEntity tile = TileEntity.create(state, tileTag);
            if (tile != null) primer.putTileEntity(at, tile);
        }
        ListNBT entities = level.func_150295_c("Entities", 10);
        for (int i = 0; i < entities.size(); i++) primer.entityTags().add(entities.func_150305_b(i));
        // Minecraft reads a missing Status as empty rather than full.
        primer.setStatus(level.func_150297_b("Status", 8) ? ChunkStatus.byName(level.func_74779_i("Status")) : ChunkStatus.field_222617_m);
        primer.func_177427_f(false);
        return primer;
    }

    /** The tag read() reads back: blocks in padded sections, tile entities, status. */
    public static CompoundNBT write(AbstractChunk chunk) {
        // No biomes, light, heightmaps, structures, ticks or timestamps are written, unlike
        // Minecraft's writer, so a chunk read back keeps only blocks, tile entities, entities and
        // status.
        CompoundNBT level = new CompoundNBT();
        level.func_74768_a("xPos", chunk.func_76632_l().field_77276_a);
        level.func_74768_a("zPos", chunk.func_76632_l().field_77275_b);
        level.func_74778_a("Status", chunk.status().name());
        ListNBT sections = new ListNBT();
        BlockState[][] raw = chunk.sections();
        for (int sectionY = 0; sectionY < 16; sectionY++) {
            if (raw[sectionY] == null) continue;
            Map<BlockState, Integer> ids = new IdentityHashMap<>();
            List<BlockState> palette = new ArrayList<>();
            int[] values = new int[4096];
            for (int index = 0; index < 4096; index++) {
                BlockState state = chunk.stateAt(index & 15, sectionY * 16 + (index >> 8), (index >> 4) & 15);
                Integer id = ids.get(state);
                if (id == null) {
                    ids.put(state, id = palette.size());
                    palette.add(state);
                }
                values[index] = id;
            }
            if (palette.size() == 1 && palette.get(0).func_196958_f()) continue;
            int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
            int perLong = 64 / bits;
            long[] data = new long[(4096 + perLong - 1) / perLong];
            for (int index = 0; index < 4096; index++) data[index / perLong] |= (long) values[index] << (index % perLong * bits);
            ListNBT paletteTags = new ListNBT();
            for (BlockState state : palette) paletteTags.add(state.toTag());
            CompoundNBT section = new CompoundNBT();
            section.putByte("Y", (byte) sectionY);
            section.func_218657_a("Palette", paletteTags);
            section.func_197644_a("BlockStates", data);
            sections.add(section);
        }
        level.func_218657_a("Sections", sections);
        ListNBT tiles = new ListNBT();
        for (TileEntity tile : chunk.tileEntities().values()) tiles.add(tile.func_189515_b(new CompoundNBT()));
        level.func_218657_a("TileEntities", tiles);
        ListNBT entities = new ListNBT();
        if (chunk instanceof ChunkPrimer) for (CompoundNBT e : ((ChunkPrimer) chunk).entityTags()) entities.add(e);
        level.func_218657_a("Entities", entities);
        CompoundNBT root = new CompoundNBT();
        root.func_74768_a("DataVersion", DATA_VERSION);
        root.func_218657_a("Level", level);
        return root;
    }
}
