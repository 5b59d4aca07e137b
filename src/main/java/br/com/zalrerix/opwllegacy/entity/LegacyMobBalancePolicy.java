package br.com.zalrerix.opwllegacy.entity;

public final class LegacyMobBalancePolicy {
    private LegacyMobBalancePolicy() {
    }

    // Target fraction of nearby managed mobs for a family, weighted by which mods are present.
    public static double share(String family, boolean nativePresent,
            boolean aquaculturePresent) {
        // Weights are normalised over the mods present. Example: without aquaculture, mineminenomi
        // gets .49 / .79 ≈ 0.62 and minecraft ≈ 0.38.
        double nativeWeight = nativePresent ? .49D : 0.0D;
        double aquacultureWeight = aquaculturePresent ? .21D : 0.0D;
        double vanillaWeight = .30D;
        double total = nativeWeight + aquacultureWeight + vanillaWeight;
        return ("mineminenomi".equals(family) ? nativeWeight
                : "aquaculture".equals(family) ? aquacultureWeight
                : "minecraft".equals(family) ? vanillaWeight : 0.0D) / total;
    }

    // Hard cap of 80 mobs; from 8 mobs on, a family may not exceed its target share.
    public static boolean deny(int total, int familyCount, double target) {
        // Example: total 20 and target .38 gives ceil(21 × .38) = 8, so a family already at 8 is
        // denied. An unknown family (target 0) is limited only by the 80 cap.
        return total >= 80 || (total >= 8 && Double.isFinite(target) && target > 0
                && familyCount + 1 > Math.max(1, (int) Math.ceil((total + 1) * target)));
    }
}
