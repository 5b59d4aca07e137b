// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.helpers.DevilFruitHelper (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.helpers;

public class DevilFruitHelper {
    public static boolean canDevilFruitRespawn(Object world, Object fruit) { return true; }
}
