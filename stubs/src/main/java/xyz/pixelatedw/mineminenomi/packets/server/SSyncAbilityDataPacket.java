// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.packets.server.SSyncAbilityDataPacket (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.packets.server;

import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

public class SSyncAbilityDataPacket {
    public final int entityId;
    public final IAbilityData data;

    public SSyncAbilityDataPacket(int entityId, IAbilityData data) { this.entityId = entityId; this.data = data; }
}
