/*
 * Clamping and comparison helpers for runtime scoring. Rewards saturate instead of overflowing or
 * going negative, conquest compares point totals, and anchor protection is a cube test.
 */
package br.com.zalrerix.opwllegacy.runtime;

/** Pure numeric helpers without Minecraft dependencies. */
public final class LegacyRuntimeMath {
    private LegacyRuntimeMath() {
    }

    public static double awardDoriki(double current, double reward) {
        // A non-finite current value becomes 0, and other current values are clamped into
        // 0..BASE_CAP. Negative or non-finite rewards count as 0, so the result stays in that
        // range.
        double base = Double.isFinite(current) ? Math.max(0.0, Math.min(LegacyProgression.BASE_CAP, current)) : 0.0;
        double gain = Double.isFinite(reward) ? Math.max(0.0, reward) : 0.0;
        return Math.min(LegacyProgression.BASE_CAP, base + gain);
    }

    public static long awardBelly(long current, long reward) {
        long base = Math.max(0L, current);
        // The sum saturates at Long.MAX_VALUE. With current at MAX_VALUE - 3 and a reward of 10,
        // only 3 is added.
        return base + Math.min(Math.max(0L, reward), Long.MAX_VALUE - base);
    }

    public static boolean faction(String value) {
        return "pirate".equals(value) || "marine".equals(value) || "civilian".equals(value);
    }

    public static boolean conquest(double attacker, double defender, double minimumPoints,
            double requiredAdvantage) {
        // With defender 100, advantage 1.5 and minimum 50, the attacker needs at least 150. A
        // defender of 0 still requires the minimum.
        return Double.isFinite(attacker) && Double.isFinite(defender)
                && attacker >= Math.max(minimumPoints, defender * requiredAdvantage);
    }

    public static boolean protectedByAnchor(int x, int y, int z, int anchorX, int anchorY,
            int anchorZ, int radius) {
        // Values are widened to long so the differences cannot overflow. The protected area is a
        // cube of side 2*radius+1, and a negative radius protects nothing.
        return radius >= 0 && Math.abs((long) x - anchorX) <= radius
                && Math.abs((long) y - anchorY) <= radius
                && Math.abs((long) z - anchorZ) <= radius;
    }
}
