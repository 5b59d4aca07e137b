/*
 * Extends loot through two Forge events. table adds box pools and an equipment pool from
 * EquipmentLootCatalog to every chest table as it loads, plus a supplies pool to the ten vanilla
 * tables in TARGETS. Every pool rolls once under a RegionalLootChanceCondition built from its
 * chance. drops adds items for mobs killed by a non-fake server player in a legacy world, but only
 * for mineminenomi mobs or entities tagged with opwllegacyEncounter.
 */
package br.com.zalrerix.opwllegacy.loot;

import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.loot.ConstantRange;
import net.minecraft.loot.ItemLootEntry;
import net.minecraft.loot.LootPool;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Adds boxes and rare equipment to chest loot tables, extra supplies to selected
 * vanilla chest tables, and drops to mobs killed by players in legacy worlds.
 */
@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class LegacyLootEvents {
  private static final Set<String> TARGETS = new HashSet<String>(Arrays.asList(
      "chests/shipwreck_treasure", "chests/shipwreck_supply", "chests/buried_treasure",
      "chests/village/village_weaponsmith", "chests/village/village_armorer",
      "chests/desert_pyramid", "chests/simple_dungeon", "chests/abandoned_mineshaft",
      "chests/underwater_ruin_big", "chests/underwater_ruin_small"));

  private LegacyLootEvents() {}

  @SubscribeEvent
  public static void table(LootTableLoadEvent event) {
    String path = event.getName().func_110623_a();
    // Matches top-level paths such as chests/x and nested ones such as a/chests/x, in any
    // namespace.
    if (path.startsWith("chests/") || path.contains("/chests/")) {
      box(event, "wooden_box", 0.10F);
      box(event, "iron_box", 0.05F);
      box(event, "golden_box", 0.01F);

      LootPool.Builder equipment = pool("equipment", 0.025F);
      for (Item item : EquipmentLootCatalog.items()) {
        equipment.func_216045_a(ItemLootEntry.func_216168_a(item));
      }
      add(event, equipment.func_216044_b());
    }
    // Supplies go only to minecraft-namespace tables whose path is listed in TARGETS.
    if (!"minecraft".equals(event.getName().func_110624_b()) || !TARGETS.contains(path)) return;

    LootPool.Builder bonus = pool("supplies", 0.22F);
    // Each entry uses its mineminenomi item or, when it is not registered, an Items constant, so
    // this pool always has three entries.
    bonus.func_216045_a(ItemLootEntry.func_216168_a(resolve("mineminenomi:belly_pouch", Items.field_151166_bC))
        .func_216086_a(55));
    bonus.func_216045_a(ItemLootEntry.func_216168_a(resolve("mineminenomi:cola", Items.field_196102_ba))
        .func_216086_a(35));
    bonus.func_216045_a(ItemLootEntry.func_216168_a(resolve("mineminenomi:wanted_poster_package", Items.field_151121_aF))
        .func_216086_a(18));
    add(event, bonus.func_216044_b());
  }

  private static LootPool.Builder pool(String name, float chance) {
    // The opwllegacy: prefix gives each pool a name that add can check for; each pool rolls
    // exactly once.
    return LootPool.func_216096_a().name("opwllegacy:" + name).func_216046_a(ConstantRange.func_215835_a(1))
        .func_212840_b_(RegionalLootChanceCondition.chance(chance));
  }

  private static void add(LootTableLoadEvent event, LootPool pool) {
    // Skips a pool whose name the table already has, so a repeated load event for the same table
    // does not stack copies.
    if (event.getTable().getPool(pool.getName()) == null) event.getTable().addPool(pool);
  }

  private static void box(LootTableLoadEvent event, String name, float chance) {
    // A null fallback means a box that is not registered adds no pool at all.
    Item item = resolve("mineminenomi:" + name, null);
    if (item != null) {
      add(event, pool(name, chance).func_216045_a(ItemLootEntry.func_216168_a(item)).func_216044_b());
    }
  }

  private static Item resolve(String id, Item fallback) {
    Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    return item != null && item != Items.field_190931_a ? item : fallback;
  }

  @SubscribeEvent
  public static void drops(LivingDropsEvent event) {
    if (!(event.getSource().func_76346_g() instanceof ServerPlayerEntity)
        || event.getSource().func_76346_g() instanceof FakePlayer) return;
    LivingEntity entity = event.getEntityLiving();
    if (!(entity.field_70170_p instanceof ServerWorld) || !LayerWorlds.isLegacy(entity.field_70170_p)) return;
    ResourceLocation id = ForgeRegistries.ENTITIES.getKey(entity.func_200600_R());
    boolean nativeMob = id != null && "mineminenomi".equals(id.func_110624_b());
    // Mobs outside mineminenomi also drop loot when their persistent data holds a non-empty
    // opwllegacyEncounter string.
    if (!nativeMob && entity.getPersistentData().func_74779_i("opwllegacyEncounter").isEmpty()) return;

    Random random = entity.func_70681_au();
    if (nativeMob) {
      drop(event, Items.field_151058_ca, 0.20D);
      drop(event, resolve("mineminenomi:character_creator", null), 0.05D);
      drop(event, resolve("mineminenomi:bubbly_coral", null), 0.05D);
    }
    // Chance is 0.025 times the regional multiplier, capped at 1: a multiplier of 4 gives 0.10,
    // and a multiplier of 50 would give 1.25, which is cut to 1.0.
    if (random.nextDouble() < Math.min(1.0D, 0.025D * RegionalLootChanceCondition.multiplier(
        (ServerWorld) entity.field_70170_p, entity.func_226277_ct_(), entity.func_226281_cx_()))) {
      List<Item> items = EquipmentLootCatalog.items();
      if (!items.isEmpty()) {
        // A chance of 1.0 always passes because nextDouble stays below 1.0, so only the roll above
        // decides this drop.
        drop(event, items.get(random.nextInt(items.size())), 1.0D);
      }
    }
  }

  private static void drop(LivingDropsEvent event, Item item, double chance) {
    LivingEntity entity = event.getEntityLiving();
    // A null item, from an unregistered id, is skipped before any random number is drawn.
    if (item != null && entity.func_70681_au().nextDouble() < chance) {
      event.getDrops().add(new ItemEntity(entity.field_70170_p,
          entity.func_226277_ct_(), entity.func_226278_cu_() + 0.5D, entity.func_226281_cx_(), new ItemStack(item)));
    }
  }
}
