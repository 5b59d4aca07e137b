// Stand-in for Minecraft 1.16.5's net.minecraft.item.ItemModelsProperties (item model property getters, kept per item).
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;

public class ItemModelsProperties {
    private static final Map<Item, Map<ResourceLocation, PropertyGetter>> PROPERTIES = new HashMap<>();

    public static void func_239418_a_(Item item, ResourceLocation name, PropertyGetter getter) {
        PROPERTIES.computeIfAbsent(item, key -> new HashMap<>()).put(name, getter);
    }

    /** The getter registered for the item under that name, or null. */
    public static PropertyGetter getProperty(Item item, ResourceLocation name) {
        return PROPERTIES.getOrDefault(item, new HashMap<>()).get(name);
    }

    /** Computes a model property value of a stack, held by an entity in a client world (both may be null). */
    public interface PropertyGetter {
        float call(ItemStack stack, ClientWorld world, LivingEntity entity);
    }
}
