// Stand-in for Forge 1.16.5's net.minecraftforge.event.entity.item.ItemTossEvent.
package net.minecraftforge.event.entity.item;

import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/**
 * Forge's version extends ItemEvent, not EntityEvent directly.
 */
@Cancelable
public class ItemTossEvent extends EntityEvent {
    private final PlayerEntity player;

    public ItemTossEvent(ItemEntity entityItem, PlayerEntity player) {
        super(entityItem);
        this.player = player;
    }

    public ItemEntity getEntityItem() {
        return (ItemEntity) getEntity();
    }

    public PlayerEntity getPlayer() {
        return player;
    }
}
