/*
 * Applies an extra water penalty in legacy layer worlds to players that the optional mod reports
 * as fruit users, reaching that mod only through reflection. The END phase of each server player
 * tick does the work: every 40 ticks it resyncs stats, then, when hazards are on and the
 * reflective hooks resolve, it runs the water branch each tick and deals damage every 20 ticks.
 * Damage comes from the health stored in entryHealth on the first qualifying tick. Every path that
 * leaves those conditions, as well as logout, dimension change and server stop, drops that entry
 * so the next contact records fresh health. Login, respawn and dimension change also resync stats.
 */
package br.com.zalrerix.opwllegacy.compat;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class NativePhysiologyEvents {
    /**
     * Maps a player UUID to the health recorded on the first tick the water conditions held; an
     * entry is removed as soon as those conditions stop holding.
     */
    private static final Map<UUID, Float> entryHealth = new HashMap<>();
    private static Method fruitGet;
    private static Method hasFruit;
    private static Method affectedByWater;
    /**
     * initialized limits the reflective lookup to a single run. available stays false if the mod
     * is absent or any lookup throws, and stop does not reset either flag.
     */
    private static boolean initialized;
    private static boolean available;

    private NativePhysiologyEvents() {}

    /**
     * Resolves the three Method handles lazily on first use. A missing mod returns false without
     * logging, while a lookup failure is logged once. Because initialized is set before the
     * lookups, a partial failure can leave some fields set while available is false, so callers
     * must rely on the return value.
     */
    private static boolean hooks() {
        if (initialized) return available;
        initialized = true;
        if (!MineMineNoMiCompat.available()) return false;
        try {
            fruitGet = Class.forName("xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability").getMethod("get", LivingEntity.class);
            hasFruit = Class.forName("xyz.pixelatedw.mineminenomi.data.entity.devilfruit.IDevilFruit").getMethod("hasAnyDevilFruit");
            affectedByWater = Class.forName("xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper").getMethod("isAffectedByWater", LivingEntity.class, float.class);
            available = true;
        } catch (ReflectiveOperationException | LinkageError error) {
            OnePieceWorldLikeLegacy.LOGGER.error("Audited native water hooks are unavailable; additive water policy disabled.", error);
        }
        return available;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase for server-side players is handled, so the policy runs once per
        // player tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        // Players outside this policy's scope lose their recorded health, so coming back into
        // scope starts a new measurement.
        if (player instanceof FakePlayer || !MineMineNoMiCompat.available(player) || !LayerWorlds.isLegacy(player.func_71121_q())) {
            entryHealth.remove(player.func_110124_au());
            return;
        }
        // This 40-tick block runs before the hazard gate. When func_110143_aJ exceeds
        // func_110138_aP, the value is set back to that limit even while hazards are disabled.
        if (player.field_70173_aa % 40 == 0) {
            MineMineNoMiCompat.syncStats(player);
            if (player.func_110143_aJ() > player.func_110138_aP()) {
                player.func_70606_j(player.func_110138_aP());
            }
        }
        // If any gate here fails, including hooks that did not resolve, the recorded health is
        // cleared and the water branch is skipped.
        if (!WorldOptions.forLevel(player.func_71121_q()).hazardsEnabled() || !player.func_70089_S() || player.func_184812_l_() || player.func_175149_v() || !hooks()) {
            entryHealth.remove(player.func_110124_au());
            return;
        }
        try {
            // The effect is looked up by registry name on each tick. If it is not registered,
            // bubbly is null and that exemption is skipped.
            Effect bubbly = ForgeRegistries.POTIONS.getValue(new ResourceLocation("mineminenomi", "bubbly_coral"));
            // The branch goes on only when the capability reports a fruit, the player lacks the
            // bubbly coral effect, and the mod's water check with 0.25 returns true.
            if (!(boolean) hasFruit.invoke(fruitGet.invoke(null, player)) || (bubbly != null && player.func_70644_a(bubbly))
               || !(boolean) affectedByWater.invoke(null, player, 0.25F)) {
                entryHealth.remove(player.func_110124_au());
                return;
            }
            // Keep air full and slow the player; damage scales with the health recorded on entering the water.
            player.func_70050_g(player.func_205010_bg());
            player.func_195064_c(new EffectInstance(Effects.field_76421_d, 40, 0, true, false, true));
            // computeIfAbsent stores health only on the first qualifying tick, floored at 1, and
            // reuses it afterwards, so damage taken while in the water does not shrink later hits;
            // entering at 20 keeps 20 for the whole stay.
            float health = entryHealth.computeIfAbsent(player.func_110124_au(), ignored -> Math.max(1.0F, player.func_110143_aJ()));
            Vector3d motion = player.func_213322_ci();
            // Limit how fast the player sinks; sneaking still allows a slow descent.
            double minimum = player.func_225608_bj_() ? -0.06D : player.func_208600_a(FluidTags.field_206959_a) ? 0.04D : 0.0D;
            if (motion.field_72448_b < minimum) {
                player.func_213293_j(motion.field_72450_a, minimum, motion.field_72449_c);
                player.field_70133_I = true;
            }
            // Damage uses the recorded entry health, not the current value.
            if (player.field_70173_aa % 20 == 0) {
                player.func_70097_a(DamageSource.field_76369_e, waterDamage(health));
            }
        } catch (ReflectiveOperationException error) {
            entryHealth.remove(player.func_110124_au());
            OnePieceWorldLikeLegacy.LOGGER.warn("Could not apply optional native water policy for {}", player.func_110124_au(), error);
        }
    }

    /**
     * Takes one twenty-fifth of the input, with non-finite input treated as 1 and smaller input
     * raised to 1, and floors the result at 0.05. For example, 20 gives 0.8, 100 gives 4, and NaN
     * gives 1/25 = 0.04, which is lifted to 0.05.
     */
    public static float waterDamage(float initialHealth) {
        return Math.max(0.05F, (Float.isFinite(initialHealth) ? Math.max(1.0F, initialHealth) : 1.0F) / 25.0F);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        refresh(event.getPlayer());
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        refresh(event.getPlayer());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Clearing the entry first makes the next water contact in the new dimension record fresh
        // health.
        entryHealth.remove(event.getPlayer().func_110124_au());
        refresh(event.getPlayer());
    }

    /**
     * Applies the same scope checks as the tick, but only resyncs stats and does not clamp health.
     */
    private static void refresh(PlayerEntity player) {
        if (player instanceof ServerPlayerEntity && !(player instanceof FakePlayer)
                && MineMineNoMiCompat.available((ServerPlayerEntity) player)
                && LayerWorlds.isLegacy(((ServerPlayerEntity) player).func_71121_q())) {
            MineMineNoMiCompat.syncStats((ServerPlayerEntity) player);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        entryHealth.remove(event.getPlayer().func_110124_au());
    }

    @SubscribeEvent
    public static void stop(FMLServerStoppedEvent event) {
        // Drops every recorded value so entries from one server run do not carry into the next.
        entryHealth.clear();
    }
}
