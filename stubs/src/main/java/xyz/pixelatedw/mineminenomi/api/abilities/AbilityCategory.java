// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.function.Predicate;

public enum AbilityCategory {
    DEVIL_FRUITS, RACIAL, HAKI, STYLE;

    public Predicate<AbilityCore> isCorePartofCategory() { return core -> core.getCategory() == this; }
    public Predicate<IAbility> isAbilityPartofCategory() { return ability -> ability.getCore().getCategory() == this; }
}
