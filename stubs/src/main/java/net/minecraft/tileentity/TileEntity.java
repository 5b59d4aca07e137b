// Stand-in for Minecraft 1.16.5's net.minecraft.tileentity.TileEntity (data kept at a block position).
package net.minecraft.tileentity;

import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class TileEntity {
    private final String typeId;
    protected World world;
    protected BlockPos pos = BlockPos.field_177992_a;
    private CompoundNBT persistentData;
    private boolean dirty;

    public TileEntity(String typeId) {
        this.typeId = typeId;
    }

    /** Type id as saved under "id", e.g. minecraft:chest. */
    public String getTypeId() { return typeId; }
    public World getWorld() { return world; }
    public BlockPos getPos() { return pos; }

    /** Called by the chunk or world that holds this tile entity. */
    public void setWorldAndPos(World world, BlockPos pos) {
        this.world = world;
        this.pos = pos.toImmutable();
    }

    /** Forge's persistent data, saved as "ForgeData". */
    public CompoundNBT getTileData() {
        if (persistentData == null) persistentData = new CompoundNBT();
        return persistentData;
    }

    /** Marks the tile entity changed (see isDirty). */
    public void func_70296_d() { dirty = true; }
    public boolean isDirty() { return dirty; }
    public void clearDirty() { dirty = false; }

    /** Writes id, x, y, z, ForgeData and the subclass data into the tag, which is returned. */
    public CompoundNBT func_189515_b(CompoundNBT tag) {
        tag.func_74778_a("id", typeId);
        tag.func_74768_a("x", pos.func_177958_n());
        tag.func_74768_a("y", pos.func_177956_o());
        tag.func_74768_a("z", pos.func_177952_p());
        if (persistentData != null) tag.func_218657_a("ForgeData", persistentData.func_74737_b());
        return tag;
    }

    /** Reads what func_189515_b wrote. */
    public void read(BlockState state, CompoundNBT tag) {
        pos = new BlockPos(tag.func_74762_e("x"), tag.func_74762_e("y"), tag.func_74762_e("z"));
        if (tag.func_150297_b("ForgeData", 10)) persistentData = tag.func_74775_l("ForgeData").func_74737_b();
    }

    /** A new tile entity for the state's block, loaded from the tag; null when the block has none. */
    public static TileEntity create(BlockState state, CompoundNBT tag) {
        TileEntity tile = state.func_177230_c().createTileEntity(state, null);
        if (tile != null) tile.read(state, tag);
        return tile;
    }
}
