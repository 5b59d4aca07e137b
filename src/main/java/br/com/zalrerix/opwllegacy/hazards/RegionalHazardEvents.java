/*
 * Applies regional hazards and inventory rules to players in legacy worlds. policy reapplies the
 * inventory rules, and under mmnmRules a game rule, on the overworld at server start and every
 * 1200 ticks. Every 20 ticks each player is checked: entering or leaving the Grand Line risk area
 * is announced, and with hazards enabled the calm belt on layer 0 and, under mmnmRules, the Red
 * Line act on the player. The static maps risk, warnings and processedDeaths are keyed by player
 * UUID, shared across handlers, pruned on logout and cleared when the server stops. dimensionGate
 * is a doriki gate used only at layoutVersion 1 or lower, and death overrides item keeping inside
 * the risk area.
 */
package br.com.zalrerix.opwllegacy.hazards;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;
import br.com.zalrerix.opwllegacy.item.KairosekiBoatItem;
import br.com.zalrerix.opwllegacy.item.LogPoseItem;
import br.com.zalrerix.opwllegacy.runtime.LegacyProgression;
import br.com.zalrerix.opwllegacy.runtime.LegacyWorldRules;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceGeography;
import br.com.zalrerix.opwllegacy.worldgen.RegionType;
import br.com.zalrerix.opwllegacy.worldgen.WorldMapLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.BoatEntity;
import net.minecraft.entity.item.ExperienceOrbEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.util.DamageSource;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.GameRules;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;

@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class RegionalHazardEvents {
    /**
     * Persistent boat tag counting calm-belt exposure, raised by 20 on each check.
     */
    private static final String BOAT_EXPOSURE = "opwllegacyCalmExposure";
    /**
     * Last risk-area result per player, used to announce only changes; a missing entry means no
     * check since login or server start.
     */
    private static final Map<UUID, Boolean> risk = new HashMap<>();
    /**
     * Tick before which no new warning is shown; shared by warn and dimensionGate, so a warning
     * from either silences both for 100 ticks.
     */
    private static final Map<UUID, Long> warnings = new HashMap<>();
    /**
     * Players whose death drops were already applied, so a repeated death event for the same death
     * is ignored until the player is cloned or logs out.
     */
    private static final Set<UUID> processedDeaths = new HashSet<>();

    private RegionalHazardEvents() {
    }

    private static boolean real(ServerPlayerEntity player) {
        return !(player instanceof FakePlayer);
    }

    private static void policy(ServerWorld level) {
        if (level == null || !LayerWorlds.isLegacy(level)) {
            return;
        }
        LegacyWorldRules.applyInventory(level);
        if (WorldOptions.forLevel(level).mmnmRules()) {
            // Sets game rule field_223601_d to true on every call, so while mmnmRules holds any
            // manual change is reverted within 1200 ticks.
            level.func_82736_K().func_223585_a(GameRules.field_223601_d).func_223570_a(true, level.func_73046_m());
        }
    }

    @SubscribeEvent
    public static void started(FMLServerStartedEvent event) {
        policy(event.getServer().func_71218_a(World.field_234918_g_));
    }

    @SubscribeEvent
    public static void worldTick(TickEvent.WorldTickEvent event) {
        // Only the overworld triggers this, at the end of ticks whose func_82737_E value is a
        // multiple of 1200.
        if (event.phase == TickEvent.Phase.END
                && event.world instanceof ServerWorld
                && event.world.func_234923_W_() == World.field_234918_g_
                && event.world.func_82737_E() % 1200L == 0L) {
            policy((ServerWorld) event.world);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Work is spread to every 20th value of the player's field_70173_aa counter.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayerEntity) || event.player.field_70173_aa % 20 != 0) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        if (!real(player) || !LayerWorlds.isLegacy(player.func_71121_q())) {
            return;
        }
        boolean dangerous = isRiskArea(player);
        Boolean previous = risk.put(player.func_110124_au(), dangerous);
        // Announce changes, but not a first check that finds the player outside the risk area
        if ((previous == null || previous != dangerous) && (previous != null || dangerous)) {
            player.func_145747_a(new TranslationTextComponent(dangerous
                    ? "message.opwllegacy.risk.enter"
                    : "message.opwllegacy.risk.leave")
                    .func_240699_a_(dangerous ? TextFormatting.RED : TextFormatting.GREEN), player.func_110124_au());
        }
        WorldOptions options = WorldOptions.forLevel(player.func_71121_q());
        // The announcement above runs even with hazards disabled or when the func_70089_S,
        // func_184812_l_ or func_175149_v checks fail; only the calm belt and Red Line are
        // skipped.
        if (!options.hazardsEnabled() || !player.func_70089_S()
                || player.func_184812_l_() || player.func_175149_v()) {
            return;
        }
        if (LayerWorlds.getLayerIndex(player.func_71121_q()) == 0) {
            calmBelt(player);
        }
        if (options.mmnmRules()) {
            redLine(player);
        }
    }

    /**
     * True only in a legacy world whose keepInventory mode drops items in the risk area, at
     * negative x, in the Grand Line region and inside the layer-0 boundary; x=-500 on the Grand
     * Line inside the boundary qualifies, x=0 never does.
     */
    public static boolean isRiskArea(ServerPlayerEntity player) {
        if (!LayerWorlds.isLegacy(player.func_71121_q())
                || !LegacyWorldRules.dropsInRiskArea(LegacyWorldRules.keepInventoryMode(player.func_71121_q()))) {
            return false;
        }
        BlockPos pos = player.func_233580_cy_();
        if (pos.func_177958_n() >= 0) {
            return false;
        }
        return OnePieceGeography.regionAt(pos.func_177958_n(), pos.func_177952_p()) == RegionType.GRAND_LINE
                && WorldMapLayout.insideBoundary(pos.func_177958_n(), pos.func_177952_p(), 0,
                WorldOptions.forLevel(player.func_71121_q()));
    }

    /**
     * Leaving the belt or standing on a reverse channel clears the ridden boat's exposure, so
     * exposure only accumulates over consecutive checks inside the belt.
     */
    private static void calmBelt(ServerPlayerEntity player) {
        Entity vehicle = player.func_184208_bv();
        BlockPos pos = player.func_233580_cy_();
        if (OnePieceGeography.regionAt(pos.func_177958_n(), pos.func_177952_p()) != RegionType.CALM_BELT
                || OnePieceGeography.isReverseChannel(pos.func_177958_n(), pos.func_177952_p())) {
            if (vehicle instanceof BoatEntity) {
                vehicle.getPersistentData().func_82580_o(BOAT_EXPOSURE);
            }
            return;
        }
        // A 60-tick effect is renewed on every 20-tick check so it never lapses in the belt;
        // amplifier 1 at negative x, 0 otherwise.
        player.func_195064_c(new EffectInstance(Effects.field_76421_d, 60,
                pos.func_177958_n() < 0 ? 1 : 0, true, true));
        // A protected vehicle resets its exposure and escapes every further penalty, including the
        // water damage and sinking in the branches below.
        if (KairosekiBoatItem.isProtected(vehicle)) {
            vehicle.getPersistentData().func_82580_o(BOAT_EXPOSURE);
            return;
        }
        if (vehicle instanceof BoatEntity) {
            // Only the boat's func_184179_bs entity drives the penalties, so a shared boat gains
            // exposure once per check, not once per rider.
            if (vehicle.func_184179_bs() != player) {
                return;
            }
            // Horizontal velocity is cut to 35 percent while vertical velocity is kept.
            vehicle.func_213317_d(vehicle.func_213322_ci().func_216372_d(0.35D, 1.0D, 0.35D));
            warn(player, "message.opwllegacy.calm.boat");
            // Unprotected boats break after a few seconds of drifting in the belt
            int exposure = vehicle.getPersistentData().func_74762_e(BOAT_EXPOSURE) + 20;
            vehicle.getPersistentData().func_74768_a(BOAT_EXPOSURE, exposure);
            if (exposure >= 60) {
                // func_184226_ay runs before the 100 damage, and func_70106_y follows only if
                // func_70089_S still reports the boat alive.
                vehicle.func_184226_ay();
                vehicle.func_70097_a(DamageSource.field_76377_j, 100F);
                if (vehicle.func_70089_S()) {
                    vehicle.func_70106_y();
                }
            }
        } else if (player.func_203005_aq()) {
            // Without a boat, the func_203005_aq branch deals 6 damage per check at negative x and
            // 3 otherwise; otherwise a player not func_233570_aj_ is pulled downward.
            player.func_70097_a(DamageSource.field_76376_m, pos.func_177958_n() < 0 ? 6F : 3F);
        } else if (!player.func_233570_aj_()) {
            Vector3d motion = player.func_213322_ci();
            // Vertical motion drops by 0.30 but not below -0.08: 0.5 becomes 0.2, 0.1 becomes
            // -0.08, and motion already at or below -0.08 is untouched.
            if (motion.field_72448_b > -0.08D) {
                player.func_213293_j(motion.field_72450_a, Math.max(-0.08D, motion.field_72448_b - 0.30D),
                        motion.field_72449_c);
                player.field_70133_I = true;
            }
        }
    }

    /**
     * Qualification uses adept busoshoku when MineMineNoMiCompat is available, otherwise at least
     * 20000 doriki.
     */
    private static void redLine(ServerPlayerEntity player) {
        BlockPos pos = player.func_233580_cy_();
        boolean nativeRules = MineMineNoMiCompat.available(player);
        boolean qualified = nativeRules
                ? MineMineNoMiCompat.adeptBusoshoku(player)
                : LegacyProgression.doriki(player) >= 20_000.0D;
        // Terrain height minus 4, clamped to 83..181: terrain 120 gives 116, 200 gives 181, 80
        // gives 83; it is compared with sourceY of the player's y.
        int threshold = Math.min(181, Math.max(83,
                OnePieceGeography.terrainHeight(player.func_71121_q().func_72905_C(), pos.func_177958_n(),
                pos.func_177952_p()) - 4));
        if (LayerWorlds.sourceY(player.func_71121_q(), pos.func_177956_o()) < threshold
                || !OnePieceGeography.isRedLine(pos.func_177958_n())
                || OnePieceGeography.isReverseChannel(pos.func_177958_n(), pos.func_177952_p()) || qualified) {
            return;
        }
        // Push unqualified climbers back off the wall, away from the world's centre or edge
        double core = Math.abs(player.func_226277_ct_())
                > WorldOptions.forLevel(player.func_71121_q()).worldRadius() * 0.75D
                ? Math.copySign(WorldOptions.forLevel(player.func_71121_q()).worldRadius(), player.func_226277_ct_())
                : 0D;
        // z counts only 12 percent before normalising, so the push is mostly along x.
        Vector3d push = new Vector3d(player.func_226277_ct_() - core, 0D, player.func_226281_cx_() * 0.12D)
                .func_72432_b();
        // A degenerate direction, such as standing exactly on the reference point, falls back to
        // +x.
        if (push.func_189985_c() < 0.001D) {
            push = new Vector3d(1D, 0D, 0D);
        }
        // Adds a 1.9 horizontal push and 0.55 upward on each 20-tick check the player remains
        // unqualified above the threshold.
        player.func_70024_g(push.field_72450_a * 1.9D, 0.55D, push.field_72449_c * 1.9D);
        player.field_70133_I = true;
        warn(player, nativeRules
                ? "message.opwllegacy.red_line.native_haki"
                : "message.opwllegacy.red_line.doriki");
    }

    /**
     * One warning per player per 100 ticks across all keys, so a different message inside that
     * window is dropped too.
     */
    private static void warn(ServerPlayerEntity player, String key) {
        long now = player.func_71121_q().func_82737_E();
        if (now < warnings.getOrDefault(player.func_110124_au(), 0L)) {
            return;
        }
        warnings.put(player.func_110124_au(), now + 100L);
        player.func_146105_b(new TranslationTextComponent(key), true);
    }

    /**
     * Fixed thresholds for the older gate: 30000 nether, 70000 end, 0 for every other dimension,
     * which lets it pass.
     */
    public static int requiredDoriki(RegistryKey<World> dimension) {
        if (dimension.equals(World.field_234919_h_)) {
            return 30_000;
        }
        if (dimension.equals(World.field_234920_i_)) {
            return 70_000;
        }
        return 0;
    }

    @SubscribeEvent
    public static void dimensionGate(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntity();
        // The newer DimensionGatewayEvents.travel takes over when layoutVersion exceeds 1.
        boolean enhancedGateway = WorldOptions.forLevel(player.func_71121_q()).layoutVersion() > 1;
        if (enhancedGateway) {
            return;
        }
        ServerWorld overworld = player.func_184102_h().func_71218_a(World.field_234918_g_);
        if (!real(player) || !LayerWorlds.isLegacy(overworld)
                || !WorldOptions.forLevel(player.func_71121_q()).mmnmRules()
                || player.func_184812_l_() || player.func_175149_v() || player.func_211513_k(2)) {
            return;
        }
        int required = requiredDoriki(event.getDimension());
        // Haki counts only when MineMineNoMiCompat is available: maximum busoshoku for the nether,
        // maximum kenbunshoku for the end, nothing elsewhere.
        boolean hakiMissing = MineMineNoMiCompat.available(player)
                && (event.getDimension().equals(World.field_234919_h_)
                ? !MineMineNoMiCompat.maximumBusoshoku(player)
                : event.getDimension().equals(World.field_234920_i_)
                && !MineMineNoMiCompat.maximumKenbunshoku(player));
        // Passes when nothing is required, or when doriki suffices and no haki is missing; 50000
        // doriki to the end fails, 30000 to the nether passes.
        if (required <= 0 || LegacyProgression.doriki(player) >= required && !hakiMissing) {
            return;
        }
        event.setCanceled(true);
        player.func_242279_ag();
        long now = player.func_71121_q().func_82737_E();
        // Same 100-tick throttle as warn, inlined because the message takes the requirement and
        // haki name; the name is Busoshoku for the nether, Kenbunshoku otherwise.
        if (now >= warnings.getOrDefault(player.func_110124_au(), 0L)) {
            warnings.put(player.func_110124_au(), now + 100L);
            player.func_146105_b(new TranslationTextComponent(hakiMissing
                    ? "message.opwllegacy.dimension.native_haki"
                    : "message.opwllegacy.dimension.doriki",
                    required, event.getDimension().equals(World.field_234919_h_)
                    ? "Busoshoku" : "Kenbunshoku"), true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        // Inside the risk area, keepInventory is overridden: everything but one log pose drops
        if (!real(player) || !isRiskArea(player)
                || !player.func_71121_q().func_82736_K().func_223586_b(GameRules.field_223600_c)
                || !processedDeaths.add(player.func_110124_au())) {
            return;
        }
        ItemStack pose = ItemStack.field_190927_a;
        for (int slot = 0; slot < player.field_71071_by.func_70302_i_(); slot++) {
            ItemStack stack = player.field_71071_by.func_70301_a(slot);
            // Stacks passing EnchantmentHelper.func_190939_c are deleted rather than dropped;
            // every log pose is removed, and the first is copied.
            if (!stack.func_190926_b() && EnchantmentHelper.func_190939_c(stack)) {
                player.field_71071_by.func_70299_a(slot, ItemStack.field_190927_a);
            } else if (stack.func_77973_b() instanceof LogPoseItem) {
                if (pose.func_190926_b()) {
                    pose = stack.func_77946_l();
                }
                player.field_71071_by.func_70299_a(slot, ItemStack.field_190927_a);
            }
        }
        // Computed before the experience fields are zeroed: level 10 gives 70, level 20 or above
        // gives the cap of 100, and func_175149_v gives 0.
        int xp = player.func_175149_v() ? 0 : Math.min(100, player.field_71068_ca * 7);
        // Runs after the loop, so deleted stacks and log poses are not among the dropped items;
        // the saved log pose is then put back.
        player.field_71071_by.func_70436_m();
        if (!pose.func_190926_b()) {
            player.field_71071_by.func_70441_a(pose);
        }
        if (xp > 0) {
            player.func_71121_q().func_217376_c(new ExperienceOrbEntity(player.func_71121_q(),
                    player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_(), xp));
        }
        // Zeroed after the orb is spawned, so the orb carries the only experience left from this
        // death.
        player.field_71068_ca = 0;
        player.field_71067_cb = 0;
        player.field_71106_cc = 0F;
        OnePieceWorldLikeLegacy.LOGGER.info("Applied Legacy New World risk-area death drops at {} {}",
                player.func_71121_q().func_234923_W_().func_240901_a_(), player.func_233580_cy_());
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The cloned player keeps the UUID, so clearing the guard lets the next death be
        // processed.
        processedDeaths.remove(event.getPlayer().func_110124_au());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getPlayer().func_110124_au();
        // Removing the risk entry makes the first check after the next login silent unless the
        // player is inside the risk area.
        risk.remove(id);
        warnings.remove(id);
        processedDeaths.remove(id);
    }

    @SubscribeEvent
    public static void stopped(FMLServerStoppedEvent event) {
        // Clearing all three keeps no per-player state across a server restart in the same
        // process.
        risk.clear();
        warnings.clear();
        processedDeaths.clear();
    }
}
