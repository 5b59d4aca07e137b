// Stand-in for Minecraft 1.16.5's net.minecraft.item.BoatItem (called members only).
package net.minecraft.item;

import net.minecraft.entity.item.BoatEntity;

public class BoatItem extends Item {
    private final BoatEntity.Type type;

    public BoatItem(BoatEntity.Type type, Item.Properties properties) {
        super(properties);
        this.type = type;
    }

    public BoatEntity.Type getBoatType() { return type; }
}
