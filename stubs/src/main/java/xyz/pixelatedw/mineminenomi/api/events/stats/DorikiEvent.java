// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.events.stats.DorikiEvent (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.events.stats;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class DorikiEvent extends PlayerEvent {
    private double value;
    private final StatChangeSource source;

    public DorikiEvent(PlayerEntity player, double value, StatChangeSource source) {
        super(player);
        this.value = value;
        this.source = source;
    }

    public double getDoriki() { return value; }
    public void setDoriki(double value) { this.value = value; }
    public StatChangeSource getSource() { return source; }

    // Posted before the change is applied; listeners may rescale the value.
    public static class Pre extends DorikiEvent {
        public Pre(PlayerEntity player, double value, StatChangeSource source) { super(player, value, source); }
    }
}
