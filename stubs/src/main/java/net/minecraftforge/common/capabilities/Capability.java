// Stand-in for Forge 1.16.5's net.minecraftforge.common.capabilities.Capability (called members only).
package net.minecraftforge.common.capabilities;

import net.minecraft.nbt.INBT;
import net.minecraft.util.Direction;

public class Capability<T> {
    /** Writes a capability's data to NBT and reads it back. */
    public interface IStorage<T> {
        INBT writeNBT(Capability<T> capability, T instance, Direction side);

        void readNBT(Capability<T> capability, T instance, Direction side, INBT nbt);
    }

    private final String name;
    private final IStorage<T> storage;

    public Capability(String name, IStorage<T> storage) {
        this.name = name;
        this.storage = storage;
    }

    @Override
    public String toString() {
        return name;
    }

    public IStorage<T> getStorage() {
        return storage;
    }
}
