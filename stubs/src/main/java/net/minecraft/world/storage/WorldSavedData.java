// Stand-in for Minecraft 1.16.5's net.minecraft.world.storage.WorldSavedData (called members only).
package net.minecraft.world.storage;

import net.minecraft.nbt.CompoundNBT;

/** Named data saved as data/<name>.dat (gzip NBT {data: ...}) when dirty. */
public abstract class WorldSavedData {
    private final String name;
    private boolean dirty;

    public WorldSavedData(String name) { this.name = name; }

    /** Reads the saved data compound. */
    public abstract void func_76184_a(CompoundNBT tag);

    /** Writes into the data compound and returns it. */
    public abstract CompoundNBT func_189551_b(CompoundNBT tag);

    public void func_76185_a() { dirty = true; }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }

    public String func_195925_e() { return name; }
}
