// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.packets.server.SSyncDevilFruitPacket (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.packets.server;

import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.IDevilFruit;

public class SSyncDevilFruitPacket {
    public final int entityId;
    public final IDevilFruit data;

    public SSyncDevilFruitPacket(int entityId, IDevilFruit data) { this.entityId = entityId; this.data = data; }
}
