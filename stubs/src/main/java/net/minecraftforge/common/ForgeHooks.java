// Stand-in for Forge 1.16.5's net.minecraftforge.common.ForgeHooks (called members only).
package net.minecraftforge.common;

import net.minecraft.entity.Entity;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;

public final class ForgeHooks {
    private ForgeHooks() {
    }

    /** Posts EntityTravelToDimensionEvent; false when a listener cancelled the travel. */
    public static boolean onTravelToDimension(Entity entity, RegistryKey<World> dimension) {
        return !MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(entity, dimension));
    }
}
