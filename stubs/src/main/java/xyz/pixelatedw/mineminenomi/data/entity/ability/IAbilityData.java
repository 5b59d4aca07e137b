// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.Set;
import java.util.function.Predicate;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public interface IAbilityData {
    Set<IAbility> getEquippedAndPassiveAbilities(Predicate<IAbility> filter);
    void clearUnlockedAbilities(Predicate<AbilityCore> filter);
    void clearPassiveAbilities(Predicate<IAbility> filter);
    void clearEquippedAbilities(Predicate<IAbility> filter);
    Set<AbilityCore> getUnlockedAbilities();
}
