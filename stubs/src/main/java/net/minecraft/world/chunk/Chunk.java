// Stand-in for Minecraft 1.16.5's net.minecraft.world.chunk.Chunk (called members only).
package net.minecraft.world.chunk;

import net.minecraft.world.World;

/** A full chunk held by a world; it shares its storage with the primer it came from. */
public class Chunk extends AbstractChunk {
    public Chunk(World world, ChunkPrimer primer) {
        super(primer.func_76632_l(), primer.sections, primer.tiles, ChunkStatus.field_222617_m);
        this.modified = primer.isModified();
        bindWorld(world);
    }

}
