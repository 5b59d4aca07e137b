/*
 * Computes clamped doriki amounts (double) and belly amounts (long) for granting a reward,
 * retrying a partial grant and restoring an intended value. Each input is forced non-negative
 * first, and non-finite doubles become zero. Every result therefore lies between zero and the
 * non-negative cap.
 */
package br.com.zalrerix.opwllegacy.runtime;

/** Clamped reward arithmetic; negative and non-finite inputs count as zero. */
public final class NativeRewardMath {
    private NativeRewardMath() {
    }

    public static double target(final double current, final double reward, final double maximumDoriki) {
        final double safe = nonnegative(current);
        final double safeReward = nonnegative(reward);
        final double safeMaximum = nonnegative(maximumDoriki);
        // Example: current 90, reward 20, maximum 100 gives min(100, 110) = 100.
        return Math.min(safeMaximum, safe + safeReward);
    }

    public static long target(final long current, final long reward, final long maximumBelly) {
        final long safe = Math.max(0L, current);
        final long safeReward = Math.max(0L, reward);
        final long safeMaximum = Math.max(0L, maximumBelly);
        // The reward is capped at Long.MAX_VALUE - safe so the sum cannot overflow; current
        // Long.MAX_VALUE - 5 with reward 10 sums to Long.MAX_VALUE before the maximum applies.
        return Math.min(safeMaximum, safe + Math.min(safeReward, Long.MAX_VALUE - safe));
    }

    /** Grants only what is still missing toward the intended target, at most the original reward. */
    public static double retry(
            final double current, final double intendedTarget, final double originalReward, final double maximum) {
        final double safeCurrent = nonnegative(current);
        // Example: current 40, intended target 50, original reward 20 grants min(20, 10) = 10,
        // giving 50 if the cap allows; a current already at or above 50 adds nothing.
        final double missing = Math.min(
                nonnegative(originalReward),
                Math.max(0.0D, nonnegative(intendedTarget) - safeCurrent));
        return target(safeCurrent, missing, maximum);
    }

    public static long retry(
            final long current, final long intendedTarget, final long originalReward, final long maximum) {
        final long safeCurrent = Math.max(0L, current);
        final long safeIntended = Math.max(0L, intendedTarget);
        // Zero once the player has reached the intended amount, so a retry never adds past it.
        final long maximumMissing = safeIntended > safeCurrent ? safeIntended - safeCurrent : 0L;
        final long missing = Math.min(Math.max(0L, originalReward), maximumMissing);
        return target(safeCurrent, missing, maximum);
    }

    /** Replaces the actually applied gain with the intended one, never going below the intended value or above the cap. */
    public static double dominion(
            final double current, final double actualGain, final double intendedTarget, final double maximum) {
        final double safe = nonnegative(current);
        final double target = nonnegative(intendedTarget);
        // Example: current 100, actual gain 30, intended 20 gives max(20, 100 + 20 - 30 = 90) =
        // 90, then min with the cap.
        final double restored = Math.max(target, safe + target - nonnegative(actualGain));
        return Math.min(nonnegative(maximum), restored);
    }

    /**
     * Turns NaN, infinities and negatives into zero; every double method here relies on it.
     */
    private static double nonnegative(final double value) {
        return Double.isFinite(value) ? Math.max(0.0D, value) : 0.0D;
    }
}
