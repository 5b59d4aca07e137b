// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.events.onefruit.EatDevilFruitEvent (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.events.onefruit;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class EatDevilFruitEvent extends PlayerEvent {
    private final ItemStack item;

    public EatDevilFruitEvent(PlayerEntity player, ItemStack item) {
        super(player);
        this.item = item;
    }

    public ItemStack getItem() { return item; }

    @Cancelable
    public static class Pre extends EatDevilFruitEvent {
        public Pre(PlayerEntity player, ItemStack item) { super(player, item); }
    }

    public static class Post extends EatDevilFruitEvent {
        public Post(PlayerEntity player, ItemStack item) { super(player, item); }
    }
}
