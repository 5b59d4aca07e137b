// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.events.onefruit.LostDevilFruitEvent (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.events.onefruit;

import net.minecraft.entity.LivingEntity;
import net.minecraft.item.Item;
import net.minecraftforge.event.entity.EntityEvent;

public class LostDevilFruitEvent extends EntityEvent {
    private final Item item;

    public LostDevilFruitEvent(LivingEntity entity, Item item) {
        super(entity);
        this.item = item;
    }

    public Item getItem() { return item; }
}
