// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.items;

import net.minecraft.item.Item;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

public class AkumaNoMiItem extends Item {
    private final AbilityCore[] abilities;

    public AkumaNoMiItem(AbilityCore... abilities) {
        super(new Item.Properties());
        this.abilities = abilities;
    }

    public AbilityCore[] getAbilities() { return abilities; }
}
