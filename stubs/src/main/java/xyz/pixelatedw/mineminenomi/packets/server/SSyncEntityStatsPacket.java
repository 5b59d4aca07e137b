// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.packets.server.SSyncEntityStatsPacket (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.packets.server;

import xyz.pixelatedw.mineminenomi.data.entity.entitystats.IEntityStats;

public class SSyncEntityStatsPacket {
    public final int entityId;
    public final IEntityStats data;

    public SSyncEntityStatsPacket(int entityId, IEntityStats data) { this.entityId = entityId; this.data = data; }
}
