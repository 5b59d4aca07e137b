/*
 * Denies natural, chunk-generation and event spawns of mobs in legacy levels with mmnm rules on,
 * to keep the mix of entity namespaces near a target share. It gathers the mobs in a box 192 wide
 * and 128 tall around the spawn point. Flat caps come first: 12 vanilla creatures and 10
 * mineminenomi dugongs. For the minecraft, mineminenomi and aquaculture namespaces, it then counts
 * matching mobs and asks LegacyMobBalancePolicy whether the share would be exceeded.
 */
package br.com.zalrerix.opwllegacy.entity;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;

import java.util.List;

import net.minecraft.entity.EntityClassification;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.SpawnReason;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.IServerWorld;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class LegacyMobBalanceEvents {
    private LegacyMobBalanceEvents() {
    }

    @SubscribeEvent
    public static void spawn(LivingSpawnEvent.CheckSpawn event) {
        SpawnReason reason = event.getSpawnReason();
        // Only the three listed reasons on server worlds for mob entities pass, and spawns another
        // handler already denied are left alone.
        if (reason != SpawnReason.NATURAL && reason != SpawnReason.CHUNK_GENERATION && reason != SpawnReason.EVENT
                || !(event.getWorld() instanceof IServerWorld)
                || !(event.getEntityLiving() instanceof MobEntity) || event.getResult() == Event.Result.DENY) {
            return;
        }
        ServerWorld level = ((IServerWorld) event.getWorld()).func_201672_e();
        MobEntity mob = (MobEntity) event.getEntityLiving();
        // Mobs passing either func_145818_k_ or func_104002_bU are exempt, and the server's
        // func_213162_bc check must hold.
        if (!LayerWorlds.isLegacy(level) || !WorldOptions.forLevel(level).mmnmRules() || mob.func_145818_k_()
                || mob.func_104002_bU() || !level.func_73046_m().func_213162_bc()) {
            return;
        }
        ResourceLocation id = ForgeRegistries.ENTITIES.getKey(mob.func_200600_R());
        if (id == null) {
            return;
        }
        AxisAlignedBB area = new AxisAlignedBB(event.getX() - 96.0D, event.getY() - 64.0D,
                event.getZ() - 96.0D, event.getX() + 96.0D, event.getY() + 64.0D, event.getZ() + 96.0D);
        List<MobEntity> nearby = level.func_217357_a(MobEntity.class, area);
        // A vanilla creature is denied at 12 nearby vanilla creatures, and a dugong at 10 nearby
        // dugongs.
        if ((passive(mob, id) && countPassives(nearby, false) >= 12)
                || (dugong(id) && countPassives(nearby, true) >= 10)) { event.setResult(Event.Result.DENY); return; }
        String family = id.func_110624_b();
        if (!managed(family)) {
            return;
        }
        // Aquatic mobs are compared only with aquatic ones. On land, aquaculture mobs count only
        // when the spawning mob is itself from aquaculture.
        boolean aquatic = aquatic(mob), includeAquaculture = aquatic || "aquaculture".equals(family);
        int total = 0, own = 0;
        for (MobEntity existing : nearby) {
            // Existing mobs are excluded by the same two checks that exempt the spawning mob.
            if (existing.func_145818_k_() || existing.func_104002_bU() || aquatic(existing) != aquatic) {
                continue;
            }
            ResourceLocation other = ForgeRegistries.ENTITIES.getKey(existing.func_200600_R());
            if (other == null || !managed(other.func_110624_b())
                    || !includeAquaculture && "aquaculture".equals(other.func_110624_b())) {
                continue;
            }
            total++;
            if (family.equals(other.func_110624_b())) {
                own++;
            }
        }
        // Example with both mods loaded and aquaculture included: minecraft gets .30/1.00 = .30.
        // With total 20 and own 7, ceil(21*.30) is 7 and 8 exceeds it, so the spawn is denied. At
        // 80 mobs every managed spawn is denied.
        double share = LegacyMobBalancePolicy.share(family, ModList.get().isLoaded("mineminenomi"),
                includeAquaculture && ModList.get().isLoaded("aquaculture"));
        if (LegacyMobBalancePolicy.deny(total, own, share)) {
            event.setResult(Event.Result.DENY);
        }
    }

    private static boolean managed(String family) {
        return "minecraft".equals(family) || "mineminenomi".equals(family)
                || "aquaculture".equals(family);
    }

    private static boolean aquatic(MobEntity mob) {
        // Aquatic means a WATER_CREATURE or WATER_AMBIENT classification.
        EntityClassification category = mob.func_200600_R().func_220339_d();
        return category == EntityClassification.WATER_CREATURE
                || category == EntityClassification.WATER_AMBIENT;
    }

    private static boolean passive(MobEntity mob, ResourceLocation id) {
        return "minecraft".equals(id.func_110624_b())
                && mob.func_200600_R().func_220339_d() == EntityClassification.CREATURE;
    }

    private static boolean dugong(ResourceLocation id) {
        // A dugong is any mineminenomi id whose path contains "dugong".
        return "mineminenomi".equals(id.func_110624_b()) && id.func_110623_a().contains("dugong");
    }

    private static int countPassives(List<MobEntity> nearby, boolean dugongs) {
        int count = 0;
        for (MobEntity mob : nearby) {
            ResourceLocation id = ForgeRegistries.ENTITIES.getKey(mob.func_200600_R());
            if (id != null && (dugongs ? dugong(id) : passive(mob, id))) {
                count++;
            }
        }
        return count;
    }
}
