/*
 * Spawns timed patrol and sea-king encounters around players in legacy levels, tags them in
 * persistent data, and removes them once they reach a fixed age. On each twentieth counter value,
 * the player tick handler filters players and then calls patrol and seaKing according to the
 * level's world options. Each of those uses ready with its own per-UUID map of next-allowed times,
 * nearby to cap local counts, createEncounter to choose the entity type, and mark to tag the
 * result. The two maps are shared static state: logout removes the player's entries and server
 * stop clears them. Other handlers read the tags: sea kings drop targets that pass the boat
 * protection check, and tagged mobs are removed after 12000 units of world time.
 */
package br.com.zalrerix.opwllegacy.entity;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;
import br.com.zalrerix.opwllegacy.item.KairosekiBoatItem;
import br.com.zalrerix.opwllegacy.runtime.LegacyProgression;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceGeography;
import br.com.zalrerix.opwllegacy.worldgen.RegionType;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.SpawnReason;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.monster.AbstractRaiderEntity;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingSetAttackTargetEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class LegacyEncounterEvents {
    /**
     * KIND stores the encounter kind and CREATED the creation time; expire needs both tags to find
     * mobs to remove.
     */
    private static final String KIND = "opwllegacyEncounter", CREATED = "opwllegacyEncounterCreated";
    /**
     * Next-eligible times keyed by player UUID. A missing entry counts as 0, so a player with no
     * entry is eligible at once.
     */
    private static final Map<UUID, Long> patrolNext = new HashMap<>(), seaKingNext = new HashMap<>();

    private LegacyEncounterEvents() { }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only END-phase, server-side players pass, and only when their counter is a multiple of
        // 20, which cuts the work twentyfold.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayerEntity) || event.player.field_70173_aa % 20 != 0) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        // Fake players, players failing the three state checks, and players in non-legacy levels
        // get no encounters.
        if (player instanceof FakePlayer || !player.func_70089_S() || player.func_184812_l_() || player.func_175149_v() || !LayerWorlds.isLegacy(player.func_71121_q())) {
            return;
        }
        ServerWorld level = player.func_71121_q();
        // Nothing spawns on peaceful difficulty.
        if (level.func_175659_aa() == Difficulty.PEACEFUL) {
            return;
        }
        WorldOptions options = WorldOptions.forLevel(level);
        if (options.patrolSpawns()) {
            patrol(player);
        }
        // Sea kings are only considered when the level's dimension key is World.field_234918_g_.
        if (options.seaKingSpawns() && level.func_234923_W_() == World.field_234918_g_) {
            seaKing(player);
        }
    }

    /**
     * Returns false while the stored time lies ahead. Otherwise it reschedules to now + delay + a
     * random value in [0, delay/2) and returns true. Example: delay 1200 at now 5000 sets the next
     * time to between 6200 and 6799. Math.max keeps the bound at least 1, because nextInt rejects
     * 0.
     */
    private static boolean ready(Map<UUID, Long> times, ServerPlayerEntity player, int delay) {
        long now = player.func_71121_q().func_82737_E();
        if (now < times.getOrDefault(player.func_110124_au(), 0L)) {
            return false;
        }
        // The reschedule happens before the caller's chance roll, so a failed roll still costs a
        // full cooldown.
        times.put(player.func_110124_au(), now + delay + player.func_70681_au().nextInt(Math.max(1, delay / 2)));
        return true;
    }

    /**
     * Counts mobs whose KIND tag equals kind inside the player's box, grown by radius horizontally
     * and by 32 vertically.
     */
    private static int nearby(ServerPlayerEntity player, String kind, int radius) {
        return player.func_71121_q().func_175647_a(MobEntity.class, player.func_174813_aQ().func_72314_b(radius, 32.0D, radius),
                mob -> kind.equals(mob.getPersistentData().func_74779_i(KIND))).size();
    }

    private static void patrol(ServerPlayerEntity player) {
        // Patrols never start inside the calm belt region, where seaKing works instead.
        if (OnePieceGeography.regionAt(player.func_233580_cy_().func_177958_n(), player.func_233580_cy_().func_177952_p()) == RegionType.CALM_BELT) {
            return;
        }
        ServerWorld level = player.func_71121_q();
        // The cooldown is 600 when the level's func_226690_K_ check holds, else 1200. After that
        // the patrol goes ahead only with a 35% chance.
        if (!ready(patrolNext, player, level.func_226690_K_() ? 600 : 1200) || player.func_70681_au().nextFloat() > 0.35F) {
            return;
        }
        int nearby = nearby(player, "patrol", 64);
        // Caps tagged patrol mobs within 64 blocks at 6.
        if (nearby >= 6) {
            return;
        }
        // A player whose faction is "marine" faces pirates and a "pirate" player faces marines;
        // any other faction value gets a coin flip.
        boolean pirate = "marine".equals(LegacyProgression.faction(player)) || (!"pirate".equals(LegacyProgression.faction(player)) && player.func_70681_au().nextBoolean());
        // Spawns 2 or 3 mobs, clipped so the local total stays at most 6; for example, 5 nearby
        // with a roll of 3 gives 1.
        int count = Math.min(6 - nearby, 2 + player.func_70681_au().nextInt(2));
        for (int index = 0; index < count; index++) {
            BlockPos pos = patrolPosition(player);
            // If no spot is found, the rest of this round is abandoned.
            if (pos == null) {
                return;
            }
            // Only the first mob can be a leader, and only when the player's func_226277_ct_ value
            // is below zero.
            MobEntity mob = createEncounter(level, "patrol", pirate ? "pirate" : "marine", index == 0 && player.func_226277_ct_() < 0.0D);
            // A null result here means the level is not legacy, so this mob is skipped.
            if (mob == null) {
                continue;
            }
            mob.func_70012_b(pos.func_177958_n() + 0.5D, pos.func_177956_o(), pos.func_177952_p() + 0.5D, player.func_70681_au().nextFloat() * 360.0F, 0.0F);
            // Initialisation runs with the EVENT reason first, so the equipment and attribute
            // changes below override whatever it set.
            mob.func_213386_a(level, level.func_175649_E(pos), SpawnReason.EVENT, null, null);
            // Mobs registered under mineminenomi keep their own setup; only fallback types get the
            // gear and stat changes below.
            if (!isNativeEncounter(mob)) {
                if (mob instanceof AbstractRaiderEntity) {
                    ((AbstractRaiderEntity) mob).func_213644_t(false);
                }
                if (mob instanceof ZombieEntity) {
                    ((ZombieEntity) mob).func_146070_a(false);
                }
                mob.func_184201_a(EquipmentSlotType.MAINHAND, new ItemStack(pirate ? Items.field_151040_l : Items.field_222114_py));
                mob.func_184201_a(EquipmentSlotType.HEAD, new ItemStack(Items.field_151020_U));
                // A drop chance of zero means the given gear is never dropped.
                mob.func_184642_a(EquipmentSlotType.MAINHAND, 0.0F);
                mob.func_184642_a(EquipmentSlotType.HEAD, 0.0F);
                if (mob.func_110148_a(Attributes.field_233818_a_) != null) {
                    // Uses the same sign test as the leader choice: 32 when negative, otherwise
                    // 24.
                    mob.func_110148_a(Attributes.field_233818_a_).func_111128_a(player.func_226277_ct_() < 0.0D ? 32.0D : 24.0D);
                }
                // Health is refilled to the maximum after the attribute change, so the new value
                // applies at once.
                mob.func_70606_j(mob.func_110138_aP());
            }
            // Tags are written before the mob is added, so nearby and expire see it from its first
            // tick.
            mark(mob, "patrol", pirate ? "pirate" : "marine", level);
            // A mob that fails this level check is never added and is dropped.
            if (level.func_226669_j_(mob)) {
                level.func_217376_c(mob);
            }
        }
    }

    /**
     * Returns null for a null or non-legacy level. It throws IllegalArgumentException for a kind
     * other than patrol or sea_king, or for a patrol faction other than pirate or marine; sea_king
     * factions such as "sea" are not checked. For patrols with the compat available, it tries
     * "mineminenomi:<faction>_captain" or "_grunt" and falls back to vanilla types otherwise.
     */
    public static MobEntity createEncounter(ServerWorld level, String kind, String faction, boolean leader) {
        if (level == null || !LayerWorlds.isLegacy(level)) {
            return null;
        }
        if (!"patrol".equals(kind) && !"sea_king".equals(kind)) {
            throw new IllegalArgumentException("Unknown encounter kind: " + kind);
        }
        if ("patrol".equals(kind) && !"pirate".equals(faction) && !"marine".equals(faction)) {
            throw new IllegalArgumentException("Unknown patrol faction: " + faction);
        }
        if ("patrol".equals(kind) && MineMineNoMiCompat.available()) {
            ResourceLocation id = new ResourceLocation("mineminenomi", faction + (leader ? "_captain" : "_grunt"));
            // An unregistered id, a null type, or a non-mob result falls through to the vanilla
            // choice below.
            if (ForgeRegistries.ENTITIES.containsKey(id)) {
                EntityType<?> type = ForgeRegistries.ENTITIES.getValue(id);
                Entity entity = type == null ? null : type.func_200721_a(level);
                if (entity instanceof MobEntity) {
                    return (MobEntity) entity;
                }
            }
        }
        return "sea_king".equals(kind) ? EntityType.field_200800_n.func_200721_a(level)
                : "pirate".equals(faction) ? EntityType.field_200725_aD.func_200721_a(level)
                : EntityType.field_220350_aJ.func_200721_a(level);
    }

    /**
     * True only when the mob's type is registered under the mineminenomi namespace; a null mob or
     * an unregistered type gives false.
     */
    public static boolean isNativeEncounter(MobEntity mob) {
        ResourceLocation id = mob == null ? null : ForgeRegistries.ENTITIES.getKey(mob.func_200600_R());
        return id != null && "mineminenomi".equals(id.func_110624_b());
    }

    /**
     * Makes up to 12 tries at a random angle and a distance of 24 to 48 blocks. For each column it
     * scans down from the player's y+6 (at most 253) to y-8 (at least 1). The first position whose
     * lower neighbour passes the block check, with itself and the block above passing the other
     * check, is returned; otherwise the result is null.
     */
    private static BlockPos patrolPosition(ServerPlayerEntity player) {
        ServerWorld level = player.func_71121_q();
        Random random = player.func_70681_au();
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int distance = 24 + random.nextInt(25);
            int x = player.func_233580_cy_().func_177958_n() + (int) Math.round(Math.cos(angle) * distance);
            int z = player.func_233580_cy_().func_177952_p() + (int) Math.round(Math.sin(angle) * distance);
            // x >> 4 and z >> 4 give the chunk coordinates; columns whose chunk fails this check
            // are never scanned.
            if (!level.func_217354_b(x >> 4, z >> 4)) {
                continue;
            }
            for (int y = Math.min(253, player.func_233580_cy_().func_177956_o() + 6); y >= Math.max(1, player.func_233580_cy_().func_177956_o() - 8); --y) {
                BlockPos pos = new BlockPos(x, y, z);
                if (level.func_180495_p(pos.func_177977_b()).func_200015_d(level, pos.func_177977_b()) && level.func_175623_d(pos) && level.func_175623_d(pos.func_177984_a())) {
                    return pos;
                }
            }
        }
        return null;
    }

    private static void seaKing(ServerPlayerEntity player) {
        ServerWorld level = player.func_71121_q();
        BlockPos playerPos = player.func_233580_cy_();
        // Sea kings need the calm belt, no reverse channel, and a func_184208_bv() result not
        // protected by a coated boat. Then comes a 1500 cooldown and a 45% chance.
        if (OnePieceGeography.regionAt(playerPos.func_177958_n(), playerPos.func_177952_p()) != RegionType.CALM_BELT
                || OnePieceGeography.isReverseChannel(playerPos.func_177958_n(), playerPos.func_177952_p())
                || KairosekiBoatItem.isProtected(player.func_184208_bv())
                || !ready(seaKingNext, player, 1500) || player.func_70681_au().nextFloat() > 0.45F) {
            return;
        }
        // At most 2 tagged sea kings may be within 96 blocks.
        if (nearby(player, "sea_king", 96) >= 2) {
            return;
        }
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = player.func_70681_au().nextDouble() * Math.PI * 2.0D;
            int distance = 28 + player.func_70681_au().nextInt(21);
            // The horizontal distance is 28 to 48 blocks, and y is between 54 and 59.
            BlockPos pos = new BlockPos(player.func_226277_ct_() + Math.cos(angle) * distance,
                    59 - player.func_70681_au().nextInt(6), player.func_226281_cx_() + Math.sin(angle) * distance);
            // Both the spot and the block above it must hold fluid in FluidTags.field_206959_a.
            if (!level.func_217354_b(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4)
                    || !level.func_204610_c(pos).func_206884_a(FluidTags.field_206959_a)
                    || !level.func_204610_c(pos.func_177984_a()).func_206884_a(FluidTags.field_206959_a)) {
                continue;
            }
            MobEntity mob = createEncounter(level, "sea_king", "sea", false);
            if (mob == null) {
                // Null means the level is not legacy, so later attempts would fail the same way.
                return;
            }
            mob.func_70012_b(pos.func_177958_n() + 0.5D, pos.func_177956_o(), pos.func_177952_p() + 0.5D, 0.0F, 0.0F);
            mob.func_213386_a(level, level.func_175649_E(pos), SpawnReason.EVENT, null, null);
            mark(mob, "sea_king", "sea", level);
            // The first spot passing this check ends the search whether or not adding succeeds;
            // only an added mob is given the player as target.
            if (level.func_226669_j_(mob)) {
                if (level.func_217376_c(mob)) {
                    mob.func_70624_b(player);
                }
                return;
            }
        }
    }

    /**
     * Writes four persistent tags: kind, faction, creation time and the native flag. Fallback mobs
     * also get a name key, "entity.opwllegacy.sea_king" or "entity.opwllegacy.<faction>_patrol",
     * for example pirate_patrol.
     */
    private static void mark(MobEntity mob, String kind, String faction, ServerWorld level) {
        mob.getPersistentData().func_74778_a(KIND, kind);
        mob.getPersistentData().func_74778_a("opwllegacyFaction", faction);
        mob.getPersistentData().func_74772_a(CREATED, level.func_82737_E());
        mob.getPersistentData().func_74757_a("opwllegacyNativeEncounter", isNativeEncounter(mob));
        if (!isNativeEncounter(mob)) {
            mob.func_200203_b(new TranslationTextComponent(
                    "entity.opwllegacy." + ("sea_king".equals(kind) ? "sea_king" : faction + "_patrol")));
        }
    }

    @SubscribeEvent
    public static void protectCoatedBoat(LivingSetAttackTargetEvent event) {
        if (!(event.getEntityLiving() instanceof MobEntity) || event.getTarget() == null) {
            return;
        }
        MobEntity mob = (MobEntity) event.getEntityLiving();
        if ("sea_king".equals(mob.getPersistentData().func_74779_i(KIND)) && KairosekiBoatItem.isProtected(event.getTarget().func_184208_bv())) {
            mob.func_70624_b(null);
        }
    }

    @SubscribeEvent
    public static void expire(LivingEvent.LivingUpdateEvent event) {
        if (!(event.getEntityLiving() instanceof MobEntity) || !(event.getEntityLiving().field_70170_p instanceof ServerWorld) || event.getEntityLiving().field_70173_aa % 200 != 0) {
            return;
        }
        MobEntity mob = (MobEntity) event.getEntityLiving();
        if (mob.getPersistentData().func_74764_b(CREATED)
                && !mob.getPersistentData().func_74779_i(KIND).isEmpty()
                && mob.field_70170_p.func_82737_E() - mob.getPersistentData().func_74763_f(CREATED) >= 12000L) {
            mob.func_70106_y();
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entries stops the maps from keeping departed players; a player who rejoins
        // is eligible at once.
        patrolNext.remove(event.getPlayer().func_110124_au());
        seaKingNext.remove(event.getPlayer().func_110124_au());
    }

    @SubscribeEvent
    public static void stop(FMLServerStoppedEvent event) {
        // Clearing on stop means a later server in the same process starts with empty cooldowns.
        patrolNext.clear();
        seaKingNext.clear();
    }
}
