// Stand-in for the mineminenomi mod 0.10.12's main class: what the mod sets up when it loads (called members only).
package xyz.pixelatedw.mineminenomi;

import net.minecraft.entity.EntityClassification;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.item.Item;
import net.minecraft.potion.Effect;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

public class ModMain {
    public static final Effect BUBBLY_CORAL = new Effect().setRegistryName(new ResourceLocation("mineminenomi", "bubbly_coral"));
    /** A few of the items and mobs the Legacy mod's loot and encounters look up by name. */
    private static final String[] ITEMS = {"wooden_box", "iron_box", "golden_box", "belly_pouch", "cola", "wanted_poster_package",
            "character_creator", "bubbly_coral", "katana", "straw_hat", "marine_sword"};
    private static final String[] MOBS = {"pirate_grunt", "pirate_captain", "marine_grunt", "marine_captain", "dugong"};

    /** Registers the fruits and effects the Legacy mod looks up, and attaches the player capabilities saved under ForgeCaps. */
    public ModMain() {
        ForgeRegistries.ITEMS.register(ModAbilities.YAMI_YAMI_NO_MI);
        ForgeRegistries.ITEMS.register(ModAbilities.KAGE_KAGE_NO_MI);
        ForgeRegistries.ITEMS.register(ModAbilities.ITO_ITO_NO_MI);
        ForgeRegistries.POTIONS.register(BUBBLY_CORAL);
        for (String item : ITEMS) ForgeRegistries.ITEMS.register(new Item(new Item.Properties()).setRegistryName(new ResourceLocation("mineminenomi", item)));
        for (String mob : MOBS) {
            ForgeRegistries.ENTITIES.register(new EntityType<MobEntity>(MobEntity::new, mob.equals("dugong") ? EntityClassification.CREATURE
                    : EntityClassification.MONSTER, 0.6F, 1.95F).setRegistryName(new ResourceLocation("mineminenomi", mob)));
        }
        EntityStatsCapability.INSTANCE.attachToEntities(e -> e instanceof LivingEntity ? EntityStatsCapability.get((LivingEntity) e) : null);
        DevilFruitCapability.INSTANCE.attachToEntities(e -> e instanceof LivingEntity ? DevilFruitCapability.get((LivingEntity) e) : null);
    }
}
