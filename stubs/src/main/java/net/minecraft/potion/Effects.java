// Stand-in for Minecraft 1.16.5's net.minecraft.potion.Effects (called members only).
package net.minecraft.potion;

import net.minecraft.util.ResourceLocation;

public final class Effects {
    /** Slowness. */
    public static final Effect field_76421_d = new Effect().setRegistryName(new ResourceLocation("minecraft", "slowness"));

    private Effects() {}
}
