// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.events.stats.HakiExpEvent (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.events.stats;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class HakiExpEvent extends PlayerEvent {
    private float value;
    private final StatChangeSource source;

    public HakiExpEvent(PlayerEntity player, float value, StatChangeSource source) {
        super(player);
        this.value = value;
        this.source = source;
    }

    public float getHakiExp() { return value; }
    public void setHakiExp(float value) { this.value = value; }
    public StatChangeSource getSource() { return source; }

    // Posted before the change is applied; listeners may rescale the value.
    public static class Pre extends HakiExpEvent {
        public Pre(PlayerEntity player, float value, StatChangeSource source) { super(player, value, source); }
    }
}
