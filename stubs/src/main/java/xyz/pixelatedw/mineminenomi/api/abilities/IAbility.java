// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.abilities.IAbility (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.abilities;

public interface IAbility {
    AbilityCore getCore();
}
