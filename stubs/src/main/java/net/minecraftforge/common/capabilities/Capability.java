// Stand-in for Forge 1.16.5's net.minecraftforge.common.capabilities.Capability (called members only).
package net.minecraftforge.common.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.CompoundNBT;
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

    /** Capabilities attached to entities (a mod attaches them when it loads), each with its instance lookup. */
    private static final Map<Capability<?>, Function<Entity, ?>> ENTITY_CAPABILITIES = new LinkedHashMap<>();

    /** Attaches this capability to entities: instances gives an entity's instance, null when it has none. */
    public void attachToEntities(Function<Entity, T> instances) {
        ENTITY_CAPABILITIES.put(this, instances);
    }

    /** An entity's attached capabilities written through their storage, by capability name (its "ForgeCaps"). */
    public static CompoundNBT writeEntity(Entity entity) {
        CompoundNBT caps = new CompoundNBT();
        ENTITY_CAPABILITIES.forEach((capability, instances) -> {
            INBT data = write(capability, instances.apply(entity));
            if (data != null) caps.func_218657_a(capability.name, data);
        });
        return caps;
    }

    /** Reads an entity's "ForgeCaps" back into its attached capabilities. */
    public static void readEntity(Entity entity, CompoundNBT caps) {
        ENTITY_CAPABILITIES.forEach((capability, instances) -> {
            if (caps.func_74764_b(capability.name)) read(capability, instances.apply(entity), caps.get(capability.name));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> INBT write(Capability<T> capability, Object instance) {
        return instance == null ? null : capability.storage.writeNBT(capability, (T) instance, null);
    }

    @SuppressWarnings("unchecked")
    private static <T> void read(Capability<T> capability, Object instance, INBT data) {
        if (instance != null) capability.storage.readNBT(capability, (T) instance, null, data);
    }
}
