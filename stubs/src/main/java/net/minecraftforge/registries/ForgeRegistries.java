// Stand-in for Forge 1.16.5's net.minecraftforge.registries.ForgeRegistries (the registries the mod reads).
package net.minecraftforge.registries;

import net.minecraft.block.Block;
import net.minecraft.block.Blocks;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.item.Item;
import net.minecraft.item.Items;
import net.minecraft.potion.Effect;
import net.minecraft.potion.Effects;
import net.minecraftforge.common.world.ForgeWorldType;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(Block.class);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(Item.class);
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final IForgeRegistry<EntityType<?>> ENTITIES = new ForgeRegistry<>((Class<EntityType<?>>) (Class) EntityType.class);
    public static final IForgeRegistry<Effect> POTIONS = new ForgeRegistry<>(Effect.class);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>(Attribute.class);
    public static final IForgeRegistry<ForgeWorldType> WORLD_TYPES = new ForgeRegistry<>(ForgeWorldType.class);

    // The vanilla entries the stand-ins define, registered before any mod's.
    static {
        EntityType.VANILLA.values().forEach(ENTITIES::register);
        Blocks.all().forEach(BLOCKS::register);
        Items.all().forEach(ITEMS::register);
        // The potion and attribute registries start with just these entries, whereas in Forge they
        // hold every vanilla effect and attribute.
        POTIONS.register(Effects.field_76421_d);
        ATTRIBUTES.register(Attributes.field_233818_a_);
        ATTRIBUTES.register(Attributes.field_233823_f_);
    }

    private ForgeRegistries() {
    }
}
