// Stand-in for Minecraft 1.16.5's net.minecraft.entity.EntityType (called members only).
package net.minecraft.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.entity.item.BoatEntity;
import net.minecraft.entity.item.ExperienceOrbEntity;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.monster.AbstractRaiderEntity;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class EntityType<T extends Entity> extends ForgeRegistryEntry<EntityType<?>> {
    public interface IFactory<T extends Entity> {
        T create(EntityType<T> type, World world);
    }

    /** The built-in types by id (what ForgeRegistries.ENTITIES starts with). */
    public static final Map<ResourceLocation, EntityType<?>> VANILLA = new LinkedHashMap<>();

    /**
     * Unlike Minecraft, most types here build a plain MobEntity rather than the class for that
     * creature.
     */
    public static final EntityType<MobEntity> field_200784_X = make("pig", MobEntity::new, EntityClassification.CREATURE, 0.9F, 0.9F);
    public static final EntityType<MobEntity> field_200756_av = make("villager", MobEntity::new, EntityClassification.MISC, 0.6F, 1.95F);
    public static final EntityType<MobEntity> field_200761_A = make("cod", MobEntity::new, EntityClassification.WATER_AMBIENT, 0.5F, 0.3F);
    /**
     * The guardian is classed WATER_CREATURE here, unlike Minecraft, where it is MONSTER.
     */
    public static final EntityType<MobEntity> field_200800_n = make("guardian", MobEntity::new, EntityClassification.WATER_CREATURE, 0.85F, 0.85F);
    public static final EntityType<ZombieEntity> field_200725_aD = make("zombie", ZombieEntity::new, EntityClassification.MONSTER, 0.6F, 1.95F);
    public static final EntityType<MobEntity> field_200741_ag = make("skeleton", MobEntity::new, EntityClassification.MONSTER, 0.6F, 1.99F);
    public static final EntityType<AbstractRaiderEntity> field_220350_aJ = make("pillager",
            (type, world) -> new AbstractRaiderEntity(type, world) {}, EntityClassification.MONSTER, 0.6F, 1.95F);
    public static final EntityType<MobEntity> ENDERMAN = make("enderman", MobEntity::new, EntityClassification.MONSTER, 0.6F, 2.9F);
    public static final EntityType<MobEntity> BLAZE = make("blaze", MobEntity::new, EntityClassification.MONSTER, 0.6F, 1.8F);
    public static final EntityType<MobEntity> WITHER_SKELETON = make("wither_skeleton", MobEntity::new, EntityClassification.MONSTER, 0.7F, 2.4F);
    public static final EntityType<MobEntity> STRAY = make("stray", MobEntity::new, EntityClassification.MONSTER, 0.6F, 1.99F);
    public static final EntityType<BoatEntity> BOAT = make("boat", BoatEntity::new, EntityClassification.MISC, 1.375F, 0.5625F);
    public static final EntityType<ItemEntity> ITEM = make("item", ItemEntity::new, EntityClassification.MISC, 0.25F, 0.25F);
    public static final EntityType<ExperienceOrbEntity> EXPERIENCE_ORB = make("experience_orb", ExperienceOrbEntity::new, EntityClassification.MISC, 0.5F, 0.5F);
    public static final EntityType<PlayerEntity> PLAYER = make("player", null, EntityClassification.MISC, 0.6F, 1.8F);

    private final IFactory<T> factory;
    private final EntityClassification classification;
    final float width;
    final float height;

    public EntityType(IFactory<T> factory, EntityClassification classification, float width, float height) {
        this.factory = factory;
        this.classification = classification;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> make(String name, IFactory<T> factory, EntityClassification classification, float width, float height) {
        EntityType<T> type = new EntityType<>(factory, classification, width, height);
        ResourceLocation id = new ResourceLocation("minecraft", name);
        type.setRegistryName(id);
        VANILLA.put(id, type);
        return type;
    }

    /** A new entity of this type in the world, or null when the type cannot be made that way (players). */
    public T func_200721_a(World world) {
        return factory == null ? null : factory.create(this, world);
    }

    public EntityClassification func_220339_d() { return classification; }

    /** An entity from its saved tag (with its "id"), as the world loads it. */
    public static Optional<Entity> func_220330_a(CompoundNBT tag, World world) {
        EntityType<?> type = ForgeRegistries.ENTITIES.getValue(new ResourceLocation(tag.func_74779_i("id")));
        Entity entity = type == null ? null : type.func_200721_a(world);
        if (entity != null) entity.load(tag);
        return Optional.ofNullable(entity);
    }

    @Override
    public String toString() {
        return String.valueOf(getRegistryName());
    }
}
