/*
 * Holds the fixed data for one island: its id, display name, center, radius and classification
 * enums. It also answers whether a block column lies on the island. The two-argument contains
 * builds its shape from the id's hash: a rotated, stretched ellipse whose edge is pushed in by two
 * layers of smooth value noise, so the same id always gives the same coastline. The second
 * constructor fills defaults for imported islands. The get-prefixed accessors and the padded
 * contains use a plain circle of the radius instead.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import net.minecraft.util.math.BlockPos;

public final class IslandDefinition
{
    private final String id;
    private final String displayName;
    private final IslandTheme theme;
    private final int centerX;
    private final int centerZ;
    private final int radius;
    private final IslandSize size;
    private final RegionType region;
    private final boolean claimable;
    private final boolean starterIsland;
    private final boolean extracted;
    private final BiomeProfile biomeProfile;
    private final IslandKind kind;
    private final IslandLayer layer;

    public IslandDefinition(String id, String displayName, IslandTheme theme, int centerX, int centerZ, int radius, IslandSize size, RegionType region, boolean claimable, boolean starterIsland, boolean extracted, BiomeProfile biomeProfile, IslandKind kind, IslandLayer layer)
    {
        this.id = id;
        this.displayName = displayName;
        this.theme = theme;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.radius = radius;
        this.size = size;
        this.region = region;
        this.claimable = claimable;
        this.starterIsland = starterIsland;
        this.extracted = extracted;
        this.biomeProfile = biomeProfile;
        this.kind = kind;
        this.layer = layer;
    }

    public String id() { return this.id; }
    public String displayName() { return this.displayName; }
    public IslandTheme theme() { return this.theme; }
    public int centerX() { return this.centerX; }
    public int centerZ() { return this.centerZ; }
    public int radius() { return this.radius; }
    public IslandSize size() { return this.size; }
    public RegionType region() { return this.region; }
    public boolean claimable() { return this.claimable; }
    public boolean starterIsland() { return this.starterIsland; }
    public boolean extracted() { return this.extracted; }
    public BiomeProfile biomeProfile() { return this.biomeProfile; }
    public IslandKind kind() { return this.kind; }
    public IslandLayer layer() { return this.layer; }
    public boolean contains(int x, int z) { return this.distanceRatio(x, z) <= 1.0D; }
    /**
     * Each noise term lies in [-0.5, 0.5), so edge spans 0.91±0.06±0.03, that is [0.82, 1.00]. A
     * column counts as inside when its elliptical ratio is at most edge, so the coast wanders
     * between 82% and 100% of the ellipse. The 96 and 224 block cells give fine and broad wobble.
     */
    public double distanceRatio(int x, int z) { double edge = 0.91D + smoothEdgeNoise(x, z, 96) * 0.12D + smoothEdgeNoise(x, z, 224) * 0.06D; return this.baseDistanceRatio(x, z) / edge; }

    // Distance to the center inside a rotated ellipse whose angle and aspect derive from the id, scaled by the radius.
    private double baseDistanceRatio(int x, int z)
    {
        double dx = x - this.centerX;
        double dz = z - this.centerZ;
        // A half turn is enough because an ellipse looks the same after rotating by pi. Angle and
        // aspect use different hash inputs, so they vary independently.
        double angle = unit(mix(this.id.hashCode() + 11L, 3, 7)) * Math.PI;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double rx = dx * cos - dz * sin;
        double rz = dx * sin + dz * cos;
        double aspect = 0.72D + unit(mix(this.id.hashCode() + 29L, 5, 13)) * 0.68D;
        // This keeps the long semi-axis at radius and shortens the other to radius times
        // min(aspect, 1/aspect) squared. With aspect 0.8 the scale is 1.25, and the rx axis
        // reaches ratio 1 at 0.64 × radius.
        double majorAxisScale = Math.max(aspect, 1.0D / aspect);
        return Math.sqrt(rx / aspect * (rx / aspect) + rz * aspect * (rz * aspect)) * majorAxisScale / this.radius;
    }

    public BlockPos centerAtSurface()
    {
        // Every island uses height 70, whatever its layer.
        return new BlockPos(this.centerX, 70, this.centerZ);
    }

    public boolean unique()
    {
        return this.kind != IslandKind.MINOR_PROCEDURAL;
    }

    private double smoothEdgeNoise(int x, int z, int scale)
    {
        // floorDiv and floorMod keep negative coordinates in the correct cell. For x = -1 and
        // scale 96, the cell is -1 and the offset is 95/96.
        int cellX = Math.floorDiv(x, scale);
        int cellZ = Math.floorDiv(z, scale);
        // smoothStep has zero slope at the cell borders, so the blended edge shows no creases
        // where cells meet.
        double tx = smoothStep((double)Math.floorMod(x, scale) / scale);
        double tz = smoothStep((double)Math.floorMod(z, scale) / scale);
        // Neighbouring cells share corner values, so the interpolated noise stays continuous
        // across cell boundaries.
        double northWest = edgeNoiseAt(cellX, cellZ);
        double northEast = edgeNoiseAt(cellX + 1, cellZ);
        double southWest = edgeNoiseAt(cellX, cellZ + 1);
        double southEast = edgeNoiseAt(cellX + 1, cellZ + 1);
        return lerp(lerp(northWest, northEast, tx), lerp(southWest, southEast, tx), tz);
    }

    private double edgeNoiseAt(int cellX, int cellZ)
    {
        return unit(mix(this.id.hashCode(), cellX, cellZ)) - 0.5D;
    }

    private static double smoothStep(double value)
    {
        return value * value * (3.0D - 2.0D * value);
    }

    private static double lerp(double start, double end, double progress)
    {
        return start + (end - start) * progress;
    }

    // Deterministic 64-bit hash of a seed and two coordinates.
    private static long mix(long seed, int x, int z)
    {
        long h = seed ^ -7046029254386353131L;
        h ^= x * -7046029254386353131L;
        h = Long.rotateLeft(h, 27);
        h ^= z * -4658895280553007687L;
        h ^= h >>> 30;
        h *= -4658895280553007687L;
        h ^= h >>> 27;
        h *= -7723592293110705685L;
        h ^= h >>> 31;
        return h;
    }

    // Maps the top 53 bits of a hash to a double in [0, 1).
    private static double unit(long value)
    {
        return (value >>> 11) * 1.1102230246251565E-16D;
    }

    public IslandDefinition(String id, String name, int x, int z, int radius, RegionType region)
    {
        // Imported islands are medium, normal and claimable. An id starting with "starter_" marks
        // a starter island. "skypiea" goes to the sky layer, "fishman_island" to the sea floor,
        // and all others to the surface. A null id throws when startsWith is called.
        this(id, name, IslandTheme.NORMAL, x, z, radius, IslandSize.MEDIUM, region, true, id.startsWith("starter_"), true, BiomeProfile.NORMAL, IslandKind.CANONICAL_IMPORTED, "skypiea".equals(id) ? IslandLayer.SKY : ("fishman_island".equals(id) ? IslandLayer.SEA_FLOOR : IslandLayer.SURFACE));
    }

    public String getId() { return this.id; }
    public String getName() { return this.displayName; }
    public int getCenterX() { return this.centerX; }
    public int getCenterZ() { return this.centerZ; }
    public int getRadius() { return this.radius; }
    public RegionType getRegion() { return this.region; }
    /**
     * Unlike layer(), this reports SEA_FLOOR as UNDERWATER.
     */
    public IslandLayer getLayer() { return this.layer == IslandLayer.SEA_FLOOR ? IslandLayer.UNDERWATER : this.layer; }

    public long distanceSquared(double x, double z)
    {
        double dx = x - this.centerX;
        double dz = z - this.centerZ;
        // This is a plain circular distance that ignores the ellipse and the noise. The cast
        // truncates the fraction toward zero.
        return (long)(dx * dx + dz * dz);
    }

    public boolean contains(int x, int z, int padding)
    {
        // The work is done in long so that squaring large offsets cannot overflow int. A negative
        // padding shrinks the circle.
        long dx = (long)x - this.centerX;
        long dz = (long)z - this.centerZ;
        long effective = (long)this.radius + padding;
        return dx * dx + dz * dz <= effective * effective;
    }
}
