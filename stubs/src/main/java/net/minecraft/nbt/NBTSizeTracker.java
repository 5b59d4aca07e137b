// Stand-in for Minecraft 1.16.5's net.minecraft.nbt.NBTSizeTracker (caps the bytes an NBT read may take).
package net.minecraft.nbt;

public class NBTSizeTracker {
    private final long max;
    private long read;

    public NBTSizeTracker(long max) {
        this.max = max;
    }

    public void account(long bytes) {
        read += bytes;
        if (read > max) throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + read + " bytes where max allowed: " + max);
    }
}
