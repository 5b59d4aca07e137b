// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.OneFruitEntry (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api;

import java.util.Date;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.util.ResourceLocation;

public class OneFruitEntry {
    public enum Status { IN_USE, LOST, INVENTORY }

    private final ResourceLocation key;
    private UUID owner;
    private Status status;
    private Date lastUpdate = new Date();

    public OneFruitEntry(ResourceLocation key, UUID owner, Status status) {
        this.key = key;
        this.owner = owner;
        this.status = status;
    }

    public ResourceLocation getKey() { return key; }
    public Optional<UUID> getOwner() { return Optional.ofNullable(owner); }
    public Status getStatus() { return status; }
    public Date getLastUpdate() { return lastUpdate; }

    void update(UUID owner, Status status) {
        this.owner = owner;
        this.status = status;
        this.lastUpdate = new Date();
    }
}
