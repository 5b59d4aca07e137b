// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.init.ModAbilities (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

/**
 * Builds each fruit item with one devil-fruit ability core named after it plus _ability.
 */
public class ModAbilities {
    public static final Item YAMI_YAMI_NO_MI = fruit("yami_yami_no_mi");
    public static final Item KAGE_KAGE_NO_MI = fruit("kage_kage_no_mi");
    public static final Item ITO_ITO_NO_MI = fruit("ito_ito_no_mi");

    private static Item fruit(String name) {
        Item item = new AkumaNoMiItem(new AbilityCore(new ResourceLocation("mineminenomi", name + "_ability"), AbilityCategory.DEVIL_FRUITS));
        item.setRegistryName(new ResourceLocation("mineminenomi", name));
        return item;
    }
}
