// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.abilities;

import net.minecraft.util.ResourceLocation;

public class AbilityCore {
    private final ResourceLocation id;
    private final AbilityCategory category;

    public AbilityCore(ResourceLocation id, AbilityCategory category) { this.id = id; this.category = category; }

    public ResourceLocation getId() { return id; }
    public AbilityCategory getCategory() { return category; }
}
