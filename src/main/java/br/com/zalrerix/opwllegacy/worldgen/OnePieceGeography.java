/*
 * Maps world x/z coordinates to ocean regions and terrain heights. The layout has a red-line strip
 * along x at the center and at each edge, a Grand Line band along z, calm belts, four quadrant
 * seas, and a hidden raised waterway through the central strip. Region and red-line tests read the
 * radius, half height and north direction from WorldOptions.active(), and the fixed constants
 * shape the bands and the channel. terrainHeight picks one height rule per column in a fixed
 * priority order, and every rule mixes in the deterministic valueNoise, so the same seed and
 * coordinates always give the same height.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.WorldOptions;

import java.util.Optional;

public final class OnePieceGeography {
    public static final int SEA_LEVEL = 63;
    public static final int WORLD_RADIUS = 64000;
    /**
     * Three quarters of the radius: 64000 * 3 / 4 = 48000, small enough to compute in int.
     */
    public static final int WORLD_HALF_HEIGHT = WORLD_RADIUS * 3 / 4;
    public static final int RED_LINE_HALF_WIDTH = 1900;
    public static final int GRAND_LINE_HALF_WIDTH = 3500;
    public static final int CALM_BELT_OUTER = 7000;
    public static final int REVERSE_CENTER_WATER_LEVEL = 176;
    public static final int REVERSE_CHANNEL_HALF_WIDTH = 160;

    /**
     * The route reaches x offset 1450 at |z| = 7600, then bends outward to offset 2200 by |z| =
     * 8400, where it meets open sea.
     */
    private static final int REVERSE_ENTRY_Z = 7600;
    private static final int REVERSE_ENTRY_X = 1450;
    private static final int REVERSE_SEA_MOUTH_Z = 8400;
    private static final int REVERSE_SEA_MOUTH_X = 2200;
    /**
     * Radius of the round basin at the origin, which always counts as channel; the wider 1300
     * radius shapes the mountain summit in terrainHeight.
     */
    private static final int REVERSE_BASIN_RADIUS = 350;
    private static final int REVERSE_SUMMIT_RADIUS = 1300;
    /**
     * The outlet runs along +x only, 170 blocks either side of z = 0, and its water falls from
     * center level to sea level over 2200 blocks.
     */
    private static final int GRAND_LINE_OUTLET_HALF_WIDTH = 170;
    private static final int GRAND_LINE_OUTLET_LENGTH = 2200;

    private OnePieceGeography() {
    }

    /** Clears the island catalog cache. */
    public static void clearLayoutCaches() {
        IslandCatalog.clearCache();
    }

    public static int worldRadius() {
        return WorldOptions.active().worldRadius();
    }

    public static int worldHalfHeight() {
        return WorldOptions.active().worldHalfHeight();
    }

    /**
     * Checks run in priority order, so the red line beats every band and the Grand Line beats the
     * calm belt. Columns that reach the quadrant tests always have x != 0 (x = 0 is red line) and
     * z != 0 (inside the Grand Line), so each gets one of the four seas.
     */
    public static RegionType regionAt(int x, int z) {
        if (isRedLine(x)) {
            return RegionType.RED_LINE;
        }
        int absZ = Math.abs(z);
        if (absZ <= GRAND_LINE_HALF_WIDTH) {
            return RegionType.GRAND_LINE;
        }
        if (absZ <= CALM_BELT_OUTER || isEdgeCalmBelt(z)) {
            return RegionType.CALM_BELT;
        }
        // Mirror z when the world's north points toward negative z.
        int logicalZ = WorldOptions.active().northNegative() ? -z : z;
        // Example: x = 10000, z = 20000 gives EAST_BLUE normally, but with northNegative set
        // logicalZ is -20000 and the result is SOUTH_BLUE.
        if (x > 0 && logicalZ > 0) {
            return RegionType.EAST_BLUE;
        }
        if (x < 0 && logicalZ > 0) {
            return RegionType.NORTH_BLUE;
        }
        if (x > 0) {
            return RegionType.SOUTH_BLUE;
        }
        return RegionType.WEST_BLUE;
    }

    public static boolean isRedLine(int x) {
        int absX = Math.abs(x);
        // Two strips, each 1900 blocks to either side: one centered on x = 0 and one on |x| =
        // worldRadius(), which covers both the +x and -x edges.
        return absX <= RED_LINE_HALF_WIDTH || Math.abs(absX - worldRadius()) <= RED_LINE_HALF_WIDTH;
    }

    public static boolean isEdgeCalmBelt(int z) {
        // True within 1750 blocks of z = +worldHalfHeight() or z = -worldHalfHeight(); regionAt
        // treats these edge bands as calm belt.
        return Math.abs(Math.abs(z) - worldHalfHeight()) <= 1750;
    }

    public static boolean isReverseMountain(int x, int z) {
        // This box lies inside the central red-line strip, which is why terrainHeight must test it
        // before isRedLine.
        return Math.abs(x) <= RED_LINE_HALF_WIDTH && Math.abs(z) <= REVERSE_ENTRY_Z;
    }

    /**
     * Returns true for the hidden waterway that enters the red-line plateau,
     * rises through the mountain body and exits toward Grand Line.
     */
    public static boolean isReverseChannel(int x, int z) {
        // Both axes are folded with abs, so the route is mirrored into all four quadrants; only
        // the outlet test uses signed x.
        int absX = Math.abs(x);
        int absZ = Math.abs(z);
        double distance = Math.sqrt(((double) x * x) + ((double) z * z));
        if (distance <= REVERSE_BASIN_RADIUS) {
            return true;
        }

        // Straight outlet along +x toward the Grand Line.
        if (x >= 0 && x <= REVERSE_SEA_MOUTH_X && absZ <= GRAND_LINE_OUTLET_HALF_WIDTH) {
            return true;
        }

        // Past |z| = 8400 no column is channel.
        if (absZ > REVERSE_SEA_MOUTH_Z) {
            return false;
        }

        // Approach section: the center line slides from offset 1450 to 2200 and the extra width
        // grows from 24 to 46. At |z| = 8000, approach 0.5 gives targetX 1825 and a half width of
        // 160 + 35 = 195. This runs before the strip width check, so it can leave the strip.
        if (absZ > REVERSE_ENTRY_Z) {
            double approach = reverseSeaApproachProgress(absZ);
            double targetX = REVERSE_ENTRY_X + (approach * (REVERSE_SEA_MOUTH_X - REVERSE_ENTRY_X));
            int widening = 24 + (int) Math.round(approach * 22.0);
            return Math.abs(absX - targetX) <= REVERSE_CHANNEL_HALF_WIDTH + widening;
        }

        if (absX > RED_LINE_HALF_WIDTH) {
            return false;
        }

        // At |z| = 3800, progress 0.5 gives targetX 725 and widening 12, so absX 553 to 897 is
        // channel. At |z| = 7600 this matches the approach start (1450, widening 24), so the two
        // pieces join without a step.
        double progress = absZ / (double) REVERSE_ENTRY_Z;
        double targetX = progress * REVERSE_ENTRY_X;
        int widening = (int) Math.round(progress * 24.0);
        return Math.abs(absX - targetX) <= REVERSE_CHANNEL_HALF_WIDTH + widening;
    }

    /**
     * One rule applies per column, in this order: channel floor, mountain, red line, surface
     * island, ocean floor. The channel must come first because its cells lie inside the mountain
     * box, and the mountain must precede the red line because the box lies inside the strip.
     */
    public static int terrainHeight(long seed, int x, int z) {
        if (isReverseChannel(x, z)) {
            return reverseChannelFloor(seed, x, z);
        }

        if (isReverseMountain(x, z)) {
            double distance = Math.sqrt(((double) x * x) + ((double) z * z));
            int base = redLineHeight(seed, x, z);
            // summit is 1 at the origin and 0 from distance 1300 on; at distance 650 it is
            // smoothStep(0.5) = 0.5, adding 35 blocks. shoulder falls with |z| along the route and
            // with |x| across the strip.
            double summit = smoothStep(clampDouble(
                    1.0 - (distance / REVERSE_SUMMIT_RADIUS), 0.0, 1.0));
            double shoulder = smoothStep(clampDouble(
                    1.0 - (Math.abs(z) / (double) REVERSE_ENTRY_Z), 0.0, 1.0))
                    * (1.0 - Math.min(1.0, Math.abs(x) / (double) RED_LINE_HALF_WIDTH));
            // Keeps the ridge at least 18 above the channel water level computed for this same
            // column, then holds it to 136..232.
            int ridge = Math.max(base + (int) Math.round((summit * 70.0) + (shoulder * 28.0)),
                    reverseChannelWaterLevel(seed, x, z) + 18);
            return clamp(ridge, 136, 232);
        }

        if (isRedLine(x)) {
            return redLineHeight(seed, x, z);
        }

        Optional<IslandDefinition> island = IslandCatalog.at(
                seed, x, z, 0, candidate -> candidate.layer() == IslandLayer.SURFACE);
        // Extracted islands, and points with distanceRatio of 1 or more, fall through to the ocean
        // floor.
        if (island.isPresent() && !island.get().extracted()
                && island.get().layer() == IslandLayer.SURFACE) {
            IslandDefinition land = island.get();
            double distance = land.distanceRatio(x, z);
            if (distance < 1.0) {
                // mound is 1 at the center and 0 at the edge, and the 0.65 power raises middle
                // values. Example: distance 0.5 gives about 0.637, so a DRUM island reaches about
                // 68 + 71 = 139 before noise.
                double mound = Math.pow(Math.max(0.0, 1.0 - distance), 0.65);
                int boost = land.size().heightBoost;
                if (land.theme() == IslandTheme.DRUM) {
                    boost = 112;
                }
                if (land.theme() == IslandTheme.MARINEFORD
                        || land.theme() == IslandTheme.NETHER_GATEWAY) {
                    boost = 18;
                }
                return clamp((int) Math.round(68.0 + (mound * boost)
                        + (valueNoise(seed, x, z, 48) * 4.0)),
                        SEA_LEVEL - 8, 230);
            }
        }

        // Both noises lie in [-1, 1), so 34 ± 6 stays within 28..40, inside the 25..43 clamp.
        double broad = valueNoise(seed ^ 0x632BE59BD9B4E019L, x, z, 192);
        double detail = valueNoise(seed ^ 0x9E3779B97F4A7C15L, x, z, 48);
        return clamp((int) Math.round(34.0 + (broad * 4.0) + (detail * 2.0)), 25, SEA_LEVEL - 20);
    }

    /**
     * Surface water inside the hidden channel: highest at the center basin,
     * falling toward sea level along the route and along the Grand Line outlet.
     */
    public static int reverseChannelWaterLevel(long seed, int x, int z) {
        double climb;
        // At x = 1100 climb is 0.5, giving 63 + 57 = 120 before noise; from x = 2200 on, climb is
        // 0 and the water sits at sea level.
        if (x >= 0 && Math.abs(z) <= GRAND_LINE_OUTLET_HALF_WIDTH) {
            climb = 1.0 - clampDouble(x / (double) GRAND_LINE_OUTLET_LENGTH, 0.0, 1.0);
        } else {
            // Elsewhere only |z| matters: climb is 1 at z = 0 (level 176) and 0 from |z| = 7600
            // outward (level 63).
            double routeProgress = 1.0 - clampDouble(
                    Math.abs(z) / (double) REVERSE_ENTRY_Z, 0.0, 1.0);
            climb = Math.pow(smoothStep(routeProgress), 0.78);
        }
        // Rounding a value in [-1, 1) yields only -1, 0 or 1.
        int noise = (int) Math.round(valueNoise(seed ^ 0xA24BAED4963EE407L, x, z, 64));
        return clamp(SEA_LEVEL + (int) Math.round(
                (REVERSE_CENTER_WATER_LEVEL - SEA_LEVEL) * climb) + noise,
                SEA_LEVEL, REVERSE_CENTER_WATER_LEVEL);
    }

    public static int reverseChannelFloor(long seed, int x, int z) {
        int waterLevel = reverseChannelWaterLevel(seed, x, z);
        int detail = (int) Math.round(valueNoise(seed ^ 0x9FB21C651E98DF25L, x, z, 48) * 2.0);
        // In the approach the bed blends from 9 below the water to the ocean floor as approach
        // goes from 0 to 1, so it meets the seabed at the mouth.
        if (Math.abs(z) > REVERSE_ENTRY_Z) {
            double approach = smoothStep(reverseSeaApproachProgress(Math.abs(z)));
            int oceanFloor = oceanFloorHeight(seed, x, z);
            int rampFloor = (int) Math.round(((waterLevel - 9) * (1.0 - approach))
                    + (oceanFloor * approach));
            return clamp(rampFloor + detail, 30, waterLevel - 5);
        }
        // detail is -2..2, so the bed is 7 to 11 below the water, and the 49 minimum is not
        // reached because the water is at least 63.
        return clamp(waterLevel - 9 + detail, 49, waterLevel - 5);
    }

    private static int oceanFloorHeight(long seed, int x, int z) {
        return clamp((int) Math.round(34.0 + (valueNoise(
                seed ^ 0xC6BC279692B5C323L, x, z, 96) * 3.0)), 30, SEA_LEVEL - 20);
    }

    /**
     * Linear from 0 at |z| = 7600 to 1 at 8400; |z| = 8200 gives 0.75.
     */
    private static double reverseSeaApproachProgress(int absZ) {
        return clampDouble((absZ - REVERSE_ENTRY_Z)
                / (double) (REVERSE_SEA_MOUTH_Z - REVERSE_ENTRY_Z), 0.0, 1.0);
    }

    /**
     * Cubic ease 3v² - 2v³, which maps 0, 0.5 and 1 to themselves; every caller clamps v to [0, 1]
     * first.
     */
    private static double smoothStep(double value) {
        return value * value * (3.0 - (2.0 * value));
    }

    private static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int redLineHeight(long seed, int x, int z) {
        double noise = valueNoise(seed ^ 0xD1B54A32D192ED03L, x, z, 96);
        double ridges = Math.abs(valueNoise(seed ^ 0x94D049BB133111EBL, x, z, 280));
        // Base 108, raised up to 42 by a coarse noise and moved up to ±10 by a finer one, then
        // held to 92..168.
        return clamp((int) Math.round(108.0 + (ridges * 42.0) + (noise * 10.0)), 92,
                REVERSE_CENTER_WATER_LEVEL - 8);
    }

    /**
     * The four corners of the scale-sized cell get hashed values in [-1, 1), blended bilinearly
     * with smoothStep weights, so results stay in that range and are continuous across cells.
     */
    public static double valueNoise(long seed, int x, int z, int scale) {
        // floorDiv keeps fractions in [0, 1) for negatives: x = -10 at scale 48 gives cell -1 and
        // tx = 38 / 48 ≈ 0.79.
        int x0 = Math.floorDiv(x, scale);
        int z0 = Math.floorDiv(z, scale);
        // The long product keeps the cell origin exact near the int limits.
        double tx = (x - (long) x0 * scale) / (double) scale;
        double tz = (z - (long) z0 * scale) / (double) scale;
        tx = tx * tx * (3.0 - 2.0 * tx);
        tz = tz * tz * (3.0 - 2.0 * tz);
        double a = randomUnit(seed, x0, z0);
        double b = randomUnit(seed, x0 + 1, z0);
        double c = randomUnit(seed, x0, z0 + 1);
        double d = randomUnit(seed, x0 + 1, z0 + 1);
        return lerp(lerp(a, b, tx), lerp(c, d, tx), tz);
    }

    private static double randomUnit(long seed, int x, int z) {
        long value = seed;
        // x and z are promoted to long, so the products wrap in 64 bits; equal inputs always hash
        // to the same value.
        value ^= x * 7146057691288625177L;
        value ^= z * -7046029254386353131L;
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        // The top 53 bits times 2^-53 give [0, 1), which is then mapped to [-1, 1).
        return ((value >>> 11) * (1.0 / (1L << 53))) * 2.0 - 1.0;
    }

    private static double lerp(double a, double b, double t) {
        return a + ((b - a) * t);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
