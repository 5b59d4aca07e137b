// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.helpers;

import java.util.function.Predicate;
import net.minecraft.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;

public class AbilityHelper {
    /**
     * Fixed false here, so nothing counts as banned; the mod checks its configured ban list.
     */
    public static Boolean verifyIfAbilityIsBanned(AbilityCore core) { return false; }

    public static void checkAndUnlockAbility(LivingEntity entity, AbilityCore core) {
        AbilityDataCapability.get(entity).getUnlockedAbilities().add(core);
    }

    public static void emergencyStopAbility(LivingEntity entity, IAbility ability) {}

    public static void enableAbilities(LivingEntity entity, Predicate<IAbility> filter) {}

    // Fruit users lose their strength in water.
    public static boolean isAffectedByWater(LivingEntity entity, float depth) {
        return DevilFruitCapability.get(entity).hasAnyDevilFruit() && entity.func_203005_aq();
    }
}
