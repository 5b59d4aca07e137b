// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.wypi.WyNetwork (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.wypi;

import net.minecraft.entity.player.PlayerEntity;

public class WyNetwork {
    // Client sync packets have no client to reach in this stand-in.
    public static void sendTo(Object packet, PlayerEntity player) {}
}
