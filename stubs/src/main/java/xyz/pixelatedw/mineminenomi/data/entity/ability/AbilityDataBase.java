// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataBase (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class AbilityDataBase implements IAbilityData {
    private final Set<AbilityCore> unlocked = new HashSet<>();
    private final Set<IAbility> equipped = new HashSet<>();

    public Set<IAbility> getEquippedAndPassiveAbilities(Predicate<IAbility> filter) {
        return equipped.stream().filter(filter).collect(Collectors.toSet());
    }
    public void clearUnlockedAbilities(Predicate<AbilityCore> filter) { unlocked.removeIf(filter); }
    public void clearPassiveAbilities(Predicate<IAbility> filter) { equipped.removeIf(filter); }
    /**
     * Here passive and equipped abilities share one set, so this clears both; the mod keeps them
     * apart.
     */
    public void clearEquippedAbilities(Predicate<IAbility> filter) { equipped.removeIf(filter); }
    public Set<AbilityCore> getUnlockedAbilities() { return unlocked; }
}
