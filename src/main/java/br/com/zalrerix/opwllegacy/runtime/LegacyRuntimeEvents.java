/*
 * Connects Forge server events to the legacy-world systems. Lifecycle events keep each player's
 * Log Pose and progression in step, a once-per-second player tick tracks movement and grants
 * presence points, and block, explosion and piston handlers enforce claims. Protection handlers
 * run at HIGHEST priority and cancel denied actions. Scoring handlers run at LOWEST priority and
 * skip cancelled events, so an action is scored only after the other listeners have had their
 * chance to cancel it. Per-player state lives in a UUID-keyed compound from LegacyRuntimeData,
 * which handlers such as interact and container share. Many handlers act only for real players,
 * meaning non-fake players in a legacy server world.
 */
package br.com.zalrerix.opwllegacy.runtime;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.event.LegacyEvents;
import br.com.zalrerix.opwllegacy.item.LogPoseItem;
import br.com.zalrerix.opwllegacy.logpose.LegacyLogPose;
import br.com.zalrerix.opwllegacy.logpose.LogPoseNetwork;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.ExplosionEvent;
import net.minecraftforge.event.world.PistonEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;

/** Forge lifecycle and gameplay scoring for legacy worlds. */
@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class LegacyRuntimeEvents {
    private LegacyRuntimeEvents() {
    }

    /**
     * True only for server-side worlds that LegacyEvents also recognises as legacy, so client
     * worlds always fail the first check.
     */
    public static boolean isWorld(World level) {
        return level instanceof ServerWorld && LegacyEvents.isLegacyWorld(level);
    }

    /**
     * Fake players are excluded even inside a legacy world, so every handler gated on this ignores
     * them.
     */
    private static boolean real(ServerPlayerEntity player) {
        return !(player instanceof FakePlayer) && isWorld(player.func_71121_q());
    }

    /** Moves a real player in a legacy world by the given number of layers. */
    public static void changeLayer(ServerPlayerEntity player, int delta) {
        if (real(player)) LayerWorlds.transition(player, delta);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity player)) return;
        // Players outside a legacy world, and fake players, still have their progression
        // reconciled, but they get no account update, no claim reconciliation and no Log Pose.
        if (!real(player)) {
            LegacyProgression.reconcile(player);
            return;
        }
        LegacyRuntimeData data = LegacyRuntimeData.get(player.func_71121_q());
        // LastMovement is stamped at login, so the five-minute activity window checked in
        // playerTick starts from now rather than from a time saved in an earlier session.
        data.player(player.func_110124_au()).func_74778_a("Name", player.func_146103_bH().getName());
        data.player(player.func_110124_au()).func_74772_a("LastMovement", System.currentTimeMillis());
        data.changed();
        LegacyClaims.reconcile(player.func_71121_q());
        // The pose is ensured before the first Log Pose tick, in the same order that dimension
        // uses.
        ensurePose(player);
        LegacyLogPose.tick(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity player && real(player)) {
            // Death drops strip the Log Pose (see drops), so respawn is where a replacement is
            // handed back.
            ensurePose(player);
            LegacyProgression.reconcile(player);
        }
    }

    /** Reconciles progression on every dimension change; the Log Pose only updates in legacy worlds. */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity player)) return;
        // This call comes before the real check, so a player leaving a legacy world still has
        // progression reconciled.
        LegacyProgression.reconcile(player);
        if (real(player)) {
            ensurePose(player);
            LegacyLogPose.tick(player);
        }
    }

    /** Gives the player a Log Pose when none is in the inventory, dropping it if the inventory is full. */
    private static void ensurePose(ServerPlayerEntity player) {
        // Every slot the inventory reports is scanned, so a pose anywhere in it counts as present,
        // not only one on the hotbar.
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++)
            if (player.field_71071_by.func_70301_a(i).func_77973_b() instanceof LogPoseItem) return;
        ItemStack pose = new ItemStack(OnePieceWorldLikeLegacy.LOG_POSE.get());
        if (!player.field_71071_by.func_70441_a(pose)) player.func_71019_a(pose, false);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // This runs for every player, whatever their world and whether or not they are fake, so
        // per-player network state is forgotten on any logout.
        LogPoseNetwork.forget(event.getPlayer().func_110124_au());
    }

    @SubscribeEvent
    public static void stop(FMLServerStoppedEvent event) {
        // The Log Pose network and the claim state are cleared after the server stops, so a later
        // server start in the same process begins with nothing left over.
        LogPoseNetwork.clear();
        LegacyClaims.clear();
    }

    /** Claims are ticked once per tick, from the overworld only. */
    @SubscribeEvent
    public static void worldTick(TickEvent.WorldTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.world instanceof ServerWorld level)) return;
        // Comparing the dimension key with the overworld key limits the call to one world, so
        // LegacyClaims.tick runs once per server tick however many dimensions tick.
        if (level.func_234923_W_() == World.field_234918_g_ && isWorld(level)) LegacyClaims.tick(level);
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayerEntity player)) return;
        // The work runs only on every 20th tick of the player's age, once a second at the normal
        // 20 ticks per second, and only for living players. Everything below shares that cadence.
        if (!real(player) || player.field_70173_aa % 20 != 0 || !player.func_70089_S()) return;
        LegacyLogPose.tick(player);
        CompoundNBT account = LegacyRuntimeData.get(player.func_71121_q()).player(player.func_110124_au());
        BlockPos pos = player.func_233580_cy_();
        long now = System.currentTimeMillis();
        // Positions are compared as packed longs. Any change of block, or a missing LastPosition
        // on the first pass, refreshes LastMovement to now.
        if (!account.func_74764_b("LastPosition") || account.func_74763_f("LastPosition") != pos.func_218275_a())
            account.func_74772_a("LastMovement", now);
        account.func_74772_a("LastPosition", pos.func_218275_a());
        // Claim grants only for players who actually moved recently, so standing AFK does not farm rewards.
        if (player.field_70173_aa % 1200 == 0 && now - account.func_74763_f("LastMovement") <= 300000
                && player.func_233570_aj_()) {
            // This runs every 1200 ticks (one minute) if the player moved within the last 300000
            // ms (five minutes) and passes the ground check. For example, at age 2400 a player who
            // last moved 4 minutes ago qualifies, but one who last moved 6 minutes ago does not.
            // Points go to the island the Log Pose reports, so nothing is granted off-island.
            LegacyLogPose.current(player).ifPresent(island -> LegacyClaims.add(
                    player, island, WorldOptions.forLevel(player.func_71121_q()).presencePoints()));
            LegacyProgression.reconcile(player);
        }
        // The loop condition re-checks hasActivity before each slot, so the scan stops as soon as
        // write_book no longer applies to the player.
        for (int slot = 0; slot < player.field_71071_by.func_70302_i_()
                && LegacyLogPose.hasActivity(player, "write_book"); slot++) {
            ItemStack stack = player.field_71071_by.func_70301_a(slot);
            // Only tagged stacks of the checked book item count, and only when the author tag
            // equals the player's profile name.
            if (stack.func_77973_b() != Items.field_151164_bB || !stack.func_77942_o()) continue;
            CompoundNBT tag = stack.func_77978_p();
            if (!player.func_146103_bH().getName().equals(tag.func_74779_i("author"))) continue;
            // The identity is a name-based UUID over the title plus the string form of the pages
            // list. Identical copies of one book therefore share an identity and earn one advance,
            // while any edit to the title or pages gives a new identity.
            String identity = UUID.nameUUIDFromBytes((tag.func_74779_i("title")
                    + tag.func_150295_c("pages", Constants.NBT.TAG_STRING).toString()).getBytes(StandardCharsets.UTF_8)).toString();
            // Books is recreated if it is absent or not a compound.
            if (!account.func_150297_b("Books", Constants.NBT.TAG_COMPOUND)) account.func_218657_a("Books", new CompoundNBT());
            // Books holds the identities already rewarded. The flag is written right after the
            // advance, so the same book is skipped on later passes.
            if (!account.func_74775_l("Books").func_74764_b(identity)) {
                LegacyLogPose.advance(player, "write_book", 1);
                account.func_74775_l("Books").func_74757_a(identity, true);
            }
        }
        // Saved data is flagged as changed on every pass, because LastPosition, and possibly
        // LastMovement and Books, were just written.
        LegacyRuntimeData.get(player.func_71121_q()).changed();
    }

    /** Claims are checked while placing and registered only after the event is left uncancelled. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protectPlace(BlockEvent.EntityPlaceEvent event) {
        // The player branch uses isWorld rather than real, so fake players are checked against
        // claims too. Any other placer is blocked wherever the position has a protected owner.
        if (event.getEntity() instanceof ServerPlayerEntity player) {
            if (isWorld(player.func_71121_q()) && !LegacyClaims.permitted(player, event.getPos()))
                event.setCanceled(true);
        } else if (event.getWorld() instanceof ServerWorld level && isWorld(level)
                && !LegacyClaims.protectedOwner(level, event.getPos()).isEmpty())
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void scorePlace(BlockEvent.EntityPlaceEvent event) {
        // Claims record only placements that no earlier listener cancelled.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayerEntity player)) return;
        if (!real(player)) return;
        // Every real placement updates claims. The build activity also needs the block to be on
        // the current island and layer, and it is keyed by the packed position string.
        LegacyClaims.place(player, event.getPos());
        if (localAction(player, event.getPos()))
            LegacyLogPose.distinct(player, "build", Long.toString(event.getPos().func_218275_a()));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protectBreak(BlockEvent.BreakEvent event) {
        // Only player breaks are checked here, with no branch for other sources as protectPlace
        // has.
        if (!(event.getPlayer() instanceof ServerPlayerEntity player)) return;
        if (isWorld(player.func_71121_q()) && !LegacyClaims.permitted(player, event.getPos()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void scoreBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled() || !(event.getPlayer() instanceof ServerPlayerEntity player)) return;
        if (!real(player)) return;
        // The broken position is passed to claims before scoring, and break uses the same island
        // and layer test as build.
        LegacyClaims.broken(player.func_71121_q(), event.getPos());
        if (localAction(player, event.getPos()))
            LegacyLogPose.distinct(player, "break", Long.toString(event.getPos().func_218275_a()));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity player) || !real(player)) return;
        // Denied clicks are cancelled before any intent is recorded, so a refused click can never
        // later score open_container.
        if (!LegacyClaims.permitted(player, event.getPos())) {
            event.setCanceled(true);
            return;
        }
        // Records the container position, tick and dimension so that the container handler can
        // match the open against this click.
        if (player.func_71121_q().func_175625_s(event.getPos()) instanceof INamedContainerProvider) {
            CompoundNBT account = LegacyRuntimeData.get(player.func_71121_q()).player(player.func_110124_au());
            account.func_74772_a("ContainerIntent", event.getPos().func_218275_a());
            account.func_74768_a("ContainerTick", player.field_70173_aa);
            account.func_74778_a("ContainerDimension",
                    player.func_71121_q().func_234923_W_().func_240901_a_().toString());
        }
    }

    @SubscribeEvent
    public static void container(PlayerContainerEvent.Open event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity player) || !real(player)) return;
        var account = LegacyRuntimeData.get(player.func_71121_q()).player(player.func_110124_au());
        // A missing ContainerTick reads as 0, but the ContainerIntent check below guards that
        // case. An open counts only within two ticks of the click and in the same dimension. A
        // click at tick 500 and an open at 501 give elapsed 1 and score, while a stale intent from
        // tick 100 seen at 5000 gives 4900 and is ignored.
        int elapsed = player.field_70173_aa - account.func_74762_e("ContainerTick");
        if (account.func_74764_b("ContainerIntent") && elapsed >= 0 && elapsed <= 2
                && player.func_71121_q().func_234923_W_().func_240901_a_().toString()
                .equals(account.func_74779_i("ContainerDimension"))) {
            if (localAction(player, BlockPos.func_218283_e(account.func_74763_f("ContainerIntent"))))
                LegacyLogPose.distinct(player, "open_container",
                        Long.toString(account.func_74763_f("ContainerIntent")));
            // The intent is removed after any match, local or not, so one click scores at most
            // once. An unmatched intent stays until a later click overwrites it.
            account.func_82580_o("ContainerIntent");
        }
    }

    private static boolean localAction(ServerPlayerEntity player, BlockPos position) {
        // An action is local only when the Log Pose has a current island whose area contains the
        // block's x and z (the third argument is passed as 0) and the block's layer matches that
        // island.
        Optional<IslandDefinition> current = LegacyLogPose.current(player);
        return current.isPresent() && current.get().contains(position.func_177958_n(), position.func_177952_p(), 0)
                && LegacyLogPose.matchesLayer(player.func_71121_q(), position, current.get());
    }

    /** Counts only casts that actually caught something. */
    @SubscribeEvent
    public static void fishing(ItemFishedEvent event) {
        if (!event.isCanceled() && event.getPlayer() instanceof ServerPlayerEntity player
                && !event.getDrops().isEmpty()) {
            if (real(player)) LegacyLogPose.advance(player, "fish", 1);
        }
    }

    @SubscribeEvent
    public static void eating(LivingEntityUseItemEvent.Finish event) {
        // Real players advance eat by one for each finished use of an item that passes the item
        // check.
        if (event.getEntityLiving() instanceof ServerPlayerEntity player && event.getItem().func_222117_E()) {
            if (real(player)) LegacyLogPose.advance(player, "eat", 1);
        }
    }

    /** PvP pressure can be claimed only once every 12 hours per opponent. */
    @SubscribeEvent
    public static void kill(LivingDeathEvent event) {
        // Credit goes to the player behind the damage source. Non-players, fake players, players
        // outside legacy worlds and players failing either mode check earn nothing.
        Entity source = event.getSource().func_76346_g();
        if (!(source instanceof ServerPlayerEntity player) || !real(player)
                || player.func_184812_l_() || player.func_175149_v()) return;
        Optional<IslandDefinition> current = LegacyLogPose.current(player);
        // Both branches need a current island. The victim must stand on it in x and z, in the
        // killer's dimension and on the island's layer.
        if (!current.isPresent()) return;
        if (!current.get().contains(event.getEntityLiving().func_233580_cy_().func_177958_n(),
                event.getEntityLiving().func_233580_cy_().func_177952_p(), 0)
                || event.getEntityLiving().field_70170_p.func_234923_W_() != player.func_71121_q().func_234923_W_()
                || !LegacyLogPose.matchesLayer(player.func_71121_q(), event.getEntityLiving().func_233580_cy_(),
                current.get())) return;
        // Fake-player victims earn nothing, because they are excluded here and are not IMob
        // either.
        if (event.getEntityLiving() instanceof ServerPlayerEntity victim && !(victim instanceof FakePlayer)) {
            // Self-kills, victims failing the mode checks and victims whose crew team equals the
            // killer's are all skipped.
            if (victim.func_110124_au().equals(player.func_110124_au()) || victim.func_184812_l_()
                    || victim.func_175149_v()
                    || LegacyCrews.team(player.func_71121_q(), player.func_110124_au())
                    .equals(LegacyCrews.team(player.func_71121_q(), victim.func_110124_au()))) return;
            CompoundNBT account = LegacyRuntimeData.get(player.func_71121_q()).player(player.func_110124_au());
            if (!account.func_150297_b("PvpClock", Constants.NBT.TAG_COMPOUND)) account.func_218657_a("PvpClock", new CompoundNBT());
            CompoundNBT clock = account.func_74775_l("PvpClock");
            String target = victim.func_110124_au().toString();
            long now = System.currentTimeMillis();
            // PvpClock maps each victim UUID to the time of the last rewarded kill, and a missing
            // entry reads 0, so the first kill always passes. 43_200_000 ms is 12 hours. A repeat
            // kill 6 hours later (21_600_000 ms) returns early and does not reset the clock.
            if (now - clock.func_74763_f(target) < 43_200_000L) return;
            clock.func_74772_a(target, now);
            LegacyClaims.add(player, current.get(), WorldOptions.forLevel(player.func_71121_q()).playerKillPoints());
        } else if (event.getEntityLiving() instanceof IMob) {
            // Hostile mobs add monster points and one defeat_mobs step, plus a fixed progression
            // reward when the world's options enable mmnmRules.
            LegacyClaims.add(player, current.get(), WorldOptions.forLevel(player.func_71121_q()).monsterKillPoints());
            LegacyLogPose.advance(player, "defeat_mobs", 1);
            if (WorldOptions.forLevel(player.func_71121_q()).mmnmRules())
                LegacyProgression.reward(player, 2.0, 10L);
        }
    }

    /** Explosions must honor the same claims players do. */
    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate event) {
        // Protected positions are taken out of the affected list instead of cancelling the event,
        // so the explosion still goes off but leaves claimed blocks intact.
        if (event.getWorld() instanceof ServerWorld level && isWorld(level)) event.getAffectedBlocks().removeIf(position ->
                !LegacyClaims.protectedOwner(level, position).isEmpty());
    }

    /** Cancels the piston when its base or any of the 13 blocks ahead of it is claimed. */
    @SubscribeEvent
    public static void piston(PistonEvent.Pre event) {
        if (!(event.getWorld() instanceof ServerWorld level) || !isWorld(level)) return;
        // Offsets run along the event's direction, starting at distance 0, the piston's own
        // position.
        for (int distance = 0; distance <= 13; distance++)
            if (!LegacyClaims.protectedOwner(level, event.getPos().func_177967_a(event.getDirection(), distance))
                    .isEmpty()) {
                event.setCanceled(true);
                return;
            }
    }

    /** Normal drops still apply to everything except the Log Pose itself. */
    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        // Only the Log Pose is removed from a real player's death drops, and respawn hands a new
        // one back through ensurePose.
        if (event.getEntityLiving() instanceof ServerPlayerEntity player && real(player))
            event.getDrops().removeIf(drop -> drop.func_92059_d().func_77973_b() instanceof LogPoseItem);
    }

    @SubscribeEvent
    public static void toss(ItemTossEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity player && real(player)
                && event.getEntityItem().func_92059_d().func_77973_b() instanceof LogPoseItem) {
            // The toss is cancelled and the same stack is put back into the inventory, so a real
            // player keeps the Log Pose.
            event.setCanceled(true);
            event.getPlayer().field_71071_by.func_70441_a(event.getEntityItem().func_92059_d());
        }
    }
}
