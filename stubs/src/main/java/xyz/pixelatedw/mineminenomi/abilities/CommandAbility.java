// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.abilities.CommandAbility (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.abilities;

import net.minecraft.util.ResourceLocation;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

public class CommandAbility {
    public static final AbilityCore INSTANCE = new AbilityCore(new ResourceLocation("mineminenomi", "command"), AbilityCategory.RACIAL);
}
