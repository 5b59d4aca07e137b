// Stand-in for Forge 1.16.5's net.minecraftforge.fml.RegistryObject (filled when its DeferredRegister registers).
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraft.util.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    public RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    /**
     * Takes the entry itself, where Forge looks the id up in a registry.
     */
    public void updateReference(T entry) {
        value = entry;
    }
}
