// Stand-in for Minecraft 1.16.5's net.minecraft.item.Items: the vanilla items the mod uses, each a
// distinct Item named minecraft:<name>, plus a by-name lookup of these.
package net.minecraft.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.ResourceLocation;

public final class Items {
    private static final Map<ResourceLocation, Item> BY_NAME = new ConcurrentHashMap<>();

    public static final Item field_190931_a = reg("air", 64);
    public static final Item field_151040_l = reg("iron_sword", 1);
    public static final Item field_151036_c = reg("iron_axe", 1);
    public static final Item field_151031_f = reg("bow", 1);
    public static final Item field_222114_py = reg("crossbow", 1);
    public static final Item field_151020_U = reg("chainmail_helmet", 1);
    public static final Item field_151023_V = reg("chainmail_chestplate", 1);
    public static final Item field_151021_T = reg("leather_boots", 1);
    public static final Item field_151164_bB = reg("written_book", 16);
    public static final Item field_151058_ca = reg("lead", 64);
    public static final Item field_151166_bC = reg("emerald", 64);
    public static final Item field_196102_ba = reg("potion", 1);
    public static final Item field_151121_aF = reg("paper", 64);

    private Items() {}

    private static Item reg(String name, int maxStack) {
        // Each item is a plain Item with only a stack limit, whereas Minecraft uses classes such
        // as SwordItem, BowItem and PotionItem with durability and their own behaviour.
        Item item = new Item(new Item.Properties().func_200917_a(maxStack)).setRegistryName(new ResourceLocation("minecraft", name));
        BY_NAME.put(item.getRegistryName(), item);
        return item;
    }

    /** One of the items above by name, or null. */
    public static Item byName(ResourceLocation id) {
        return BY_NAME.get(id);
    }

    public static java.util.Collection<Item> all() {
        return BY_NAME.values();
    }
}
