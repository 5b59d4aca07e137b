// Stand-in for Minecraft 1.16.5's net.minecraft.util.math.MathHelper (called members only).
package net.minecraft.util.math;

public final class MathHelper {
    private MathHelper() {}

    public static double func_151237_a(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Modulo with a result of the divisor's sign. */
    public static double func_191273_b(double a, double b) {
        return (a % b + b) % b;
    }

    public static float func_188207_b(float a, float b) {
        return (a % b + b) % b;
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }
}
