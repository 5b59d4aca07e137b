/*
 * Enforces a single owner per devil fruit with NBT records in LegacyRuntimeData. Locks are keyed
 * by fruit id and hold Owner, Name, Lives, Seen and LastDeath; pending restores are keyed by
 * player UUID, and revoked flags are kept per player. Reflectively registered listeners on the
 * native eat and loss events cancel eating another player's fruit, claim the fruit after eating,
 * and free locks on native loss. Forge events reconcile held fruit against these records, charge
 * deaths against lives with a timed restore, and free the locks of owners who stay offline too
 * long.
 */
package br.com.zalrerix.opwllegacy.compat;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeData;
import br.com.zalrerix.opwllegacy.runtime.LegacyWorldRules;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Util;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/**
 * OPWL unique fruit policy on top of MMNM. All native event discovery is concentrated here; fruit
 * locks, three fruit lives, seven-day offline release and duplicate removal use MMNM's public fruit
 * state operations.
 */
@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class NativeFruitPolicy {
    public static final int LIVES = 3;
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, compared against the current time minus a lock's
     * Seen stamp.
     */
    public static final long OFFLINE_MS = 7L * 24L * 60L * 60L * 1000L;
    /**
     * 10 * 60 * 1000 = 600,000 ms after a non-final death, during which reconcile may give back
     * the captured fruit state.
     */
    private static final long RESTORE_MS = 10L * 60L * 1000L;
    /**
     * True only while release or remove asks the native mod to drop a fruit, so the loss listener
     * skips losses this class caused; this works only if that event fires on the same thread
     * during the call.
     */
    private static final ThreadLocal<Boolean> internalLoss = new ThreadLocal<>();

    private NativeFruitPolicy() {
    }

    /**
     * Clamps the stored count to at most LIVES first. When limited, one life is lost with a floor
     * of 0: 3 gives 2 and 1 gives 0. When unlimited, nothing is lost and the count is kept within
     * 1..LIVES, so 0 becomes 1 and 5 becomes 3, which means unlimited mode never yields 0.
     */
    public static int livesAfterDeath(int current, boolean limited) {
        return limited ? Math.max(0, Math.min(LIVES, current) - 1) : Math.max(1, Math.min(LIVES, current));
    }

    /**
     * Server-wide gate: a null server is false; otherwise the overworld must be loaded, native
     * compat available and that world's mmnmRules option on.
     */
    private static boolean enabled(MinecraftServer server) {
        return server != null && server.func_71218_a(World.field_234918_g_) != null
                && MineMineNoMiCompat.available() && WorldOptions.forLevel(server.func_71218_a(World.field_234918_g_)).mmnmRules();
    }

    /**
     * Per-player gate used by every listener: fake players are excluded, and the rest is decided
     * by MineMineNoMiCompat.available(player).
     */
    private static boolean enabled(ServerPlayerEntity player) {
        return !(player instanceof FakePlayer) && MineMineNoMiCompat.available(player);
    }

    private static LegacyRuntimeData data(ServerWorld level) {
        return LegacyRuntimeData.get(level);
    }

    private static CompoundNBT locks(ServerWorld level) {
        return data(level).section("NativeFruitLocks");
    }

    private static CompoundNBT pending(ServerWorld level) {
        return data(level).section("NativeFruitRestores");
    }

    /**
     * Creates and stores an empty compound for the player when none exists, so writes into the
     * returned tag persist; it does not mark the data changed itself.
     */
    private static CompoundNBT revoked(ServerWorld level, UUID player) {
        CompoundNBT root = data(level).section("NativeFruitRevoked");
        String key = player.toString();
        if (!root.func_150297_b(key, Constants.NBT.TAG_COMPOUND)) {
            root.func_218657_a(key, new CompoundNBT());
        }
        return root.func_74775_l(key);
    }

    /**
     * Ownership is plain string equality between the stored Owner and the UUID, so the display
     * name plays no part.
     */
    private static boolean owned(CompoundNBT lock, UUID player) {
        return player.toString().equals(lock.func_74779_i("Owner"));
    }

    /**
     * If the player does not already own the fruit, a fresh lock with full LIVES replaces whatever
     * was there, including another player's lock. Otherwise the stored tag is updated in place and
     * keeps its lives. In both cases it refreshes Name and Seen, clears the player's revoked flag
     * for this fruit and marks the data dirty.
     */
    private static void record(ServerPlayerEntity player, ResourceLocation fruit) {
        CompoundNBT all = locks(player.func_71121_q());
        CompoundNBT lock = all.func_74775_l(fruit.toString());
        if (!owned(lock, player.func_110124_au())) {
            lock = new CompoundNBT();
            lock.func_74778_a("Owner", player.func_110124_au().toString());
            lock.func_74768_a("Lives", LIVES);
            all.func_218657_a(fruit.toString(), lock);
        }
        lock.func_74778_a("Name", player.func_146103_bH().getName());
        lock.func_74772_a("Seen", System.currentTimeMillis());
        revoked(player.func_71121_q(), player.func_110124_au()).func_82580_o(fruit.toString());
        data(player.func_71121_q()).changed();
    }

    /**
     * Marks the former owner revoked, so that reconcile strips the fruit if they still hold it,
     * and drops their pending restore. It then removes and saves the lock. Only after that does it
     * ask the native mod to release the fruit, with internalLoss set so the resulting loss event
     * is not handled a second time.
     */
    private static void release(ServerWorld level, ResourceLocation fruit, String reason) {
        CompoundNBT all = locks(level);
        CompoundNBT lock = all.func_74775_l(fruit.toString());
        // A fruit with no recorded owner is left alone entirely, including the native release.
        if (!lock.func_150297_b("Owner", Constants.NBT.TAG_STRING)) {
            return;
        }
        // A malformed Owner string skips the revoke and restore cleanup, but the lock is still
        // removed.
        try {
            UUID owner = UUID.fromString(lock.func_74779_i("Owner"));
            revoked(level, owner).func_74757_a(fruit.toString(), true);
            pending(level).func_82580_o(owner.toString());
        } catch (IllegalArgumentException ignored) {
        }
        all.func_82580_o(fruit.toString());
        data(level).changed();
        internalLoss.set(true);
        try {
            MineMineNoMiCompat.releaseNativeFruit(fruit, reason);
        } finally {
            internalLoss.remove();
        }
    }

    /**
     * Strips the fruit from the player through the native mod while muting the loss listener;
     * unlike release, it leaves lock, revoked and pending records untouched.
     */
    private static void remove(ServerPlayerEntity player, ResourceLocation fruit, String reason) {
        internalLoss.set(true);
        try {
            MineMineNoMiCompat.removeFruit(player, fruit, reason);
        } finally {
            internalLoss.remove();
        }
    }

    @SuppressWarnings("unchecked")
    public static void registerNativeEvents() {
        try {
            Class<?> eat = Class.forName("xyz.pixelatedw.mineminenomi.api.events.onefruit.EatDevilFruitEvent");
            Method item = eat.getMethod("getItem");
            // Pre-eat at HIGHEST priority, so the cancel lands before other listeners act on the
            // eat.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, (Class<Event>) Class.forName(eat.getName() + "$Pre"), event -> {
                if (!(event instanceof PlayerEvent) || !(((PlayerEvent) event).getPlayer() instanceof ServerPlayerEntity)) {
                    return;
                }
                ServerPlayerEntity player = (ServerPlayerEntity) ((PlayerEvent) event).getPlayer();
                if (!enabled(player)) {
                    return;
                }
                try {
                    ItemStack stack = (ItemStack) item.invoke(event);
                    if (!MineMineNoMiCompat.isFruit(stack)) {
                        return;
                    }
                    // Locks are keyed by the eaten item's registry name; an absent key yields a
                    // compound without Owner, and eating then proceeds.
                    CompoundNBT lock = locks(player.func_71121_q()).func_74775_l(stack.func_77973_b().getRegistryName().toString());
                    if (lock.func_150297_b("Owner", Constants.NBT.TAG_STRING) && !owned(lock, player.func_110124_au())) {
                        event.setCanceled(true);
                        player.func_146105_b(new TranslationTextComponent("message.opwllegacy.fruit.owned",
                                lock.func_74779_i("Name")), true);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Audited native fruit event changed", e);
                }
            });
            // Post-eat at LOWEST priority reads the fruit the player now holds rather than the
            // eaten item, frees the player's other locks, then claims this one.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, (Class<Event>) Class.forName(eat.getName() + "$Post"), event -> {
                if (!(event instanceof PlayerEvent) || !(((PlayerEvent) event).getPlayer() instanceof ServerPlayerEntity)) {
                    return;
                }
                ServerPlayerEntity player = (ServerPlayerEntity) ((PlayerEvent) event).getPlayer();
                if (!enabled(player)) {
                    return;
                }
                MineMineNoMiCompat.currentFruit(player).ifPresent(fruit -> {
                    releaseOtherFruitLocks(player, fruit);
                    record(player, fruit);
                    MineMineNoMiCompat.markFruitInUse(player, fruit, "OPWL unique fruit consumed");
                });
            });
            Class<?> lost = Class.forName("xyz.pixelatedw.mineminenomi.api.events.onefruit.LostDevilFruitEvent");
            Method lostItem = lost.getMethod("getItem");
            // At LOWEST priority, a native loss not caused by this class frees the fruit's lock
            // and revokes it for whoever owned it, whichever player the event names.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, (Class<Event>) lost, event -> {
                if (Boolean.TRUE.equals(internalLoss.get())) {
                    return;
                }
                if (!(event instanceof EntityEvent) || !(((EntityEvent) event).getEntity() instanceof ServerPlayerEntity)) {
                    return;
                }
                ServerPlayerEntity player = (ServerPlayerEntity) ((EntityEvent) event).getEntity();
                if (!enabled(player)) {
                    return;
                }
                try {
                    Item fruit = (Item) lostItem.invoke(event);
                    if (fruit != null && fruit.getRegistryName() != null) {
                        release(player.func_71121_q(), fruit.getRegistryName(), "OPWL native removal");
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Audited native fruit removal event changed", e);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Audited native fruit event API is unavailable", e);
        }
    }

    /**
     * Frees every lock this player owns except keep and, while the player has the secondary Yami,
     * the Yami lock. It loops over a copy of the keys because release deletes entries from the
     * same compound.
     */
    private static void releaseOtherFruitLocks(ServerPlayerEntity player, ResourceLocation keep) {
        for (String id : new ArrayList<>(locks(player.func_71121_q()).func_150296_c())) {
            if (!id.equals(keep.toString()) && !(MineMineNoMiCompat.hasSecondaryYami(player)
                    && id.equals(String.valueOf(MineMineNoMiCompat.yamiFruitId()))) && owned(locks(player.func_71121_q()).func_74775_l(id), player.func_110124_au())) {
                release(player.func_71121_q(), new ResourceLocation(id), "OPWL superseded fruit");
            }
        }
    }

    /**
     * Seeds a lock with full LIVES for each native fruit owner not already in the locks section.
     * Name holds the UUID string until record or reconcile writes the profile name. Seen takes the
     * native last-seen time, so the offline countdown carries on from there.
     */
    @SubscribeEvent
    public static void started(FMLServerStartedEvent event) {
        if (!enabled(event.getServer())) {
            return;
        }
        ServerWorld level = event.getServer().func_71218_a(World.field_234918_g_);
        for (MineMineNoMiCompat.FruitOwner owner : MineMineNoMiCompat.nativeFruitOwners()) {
            if (locks(level).func_150297_b(owner.fruit.toString(), Constants.NBT.TAG_COMPOUND)) continue;
            CompoundNBT lock = new CompoundNBT();
            lock.func_74778_a("Owner", owner.owner.toString());
            lock.func_74778_a("Name", owner.owner.toString());
            lock.func_74768_a("Lives", LIVES);
            lock.func_74772_a("Seen", owner.lastSeen);
            locks(level).func_218657_a(owner.fruit.toString(), lock);
            data(level).changed();
        }
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayerEntity)) return;
        // Reconciles on every 100th tick of each player's own counter, about every five seconds at
        // 20 ticks per second.
        if (event.player.field_70173_aa % 100 != 0) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        if (enabled(player) && player.func_70089_S()) reconcile(player);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Runs once every 1200 server ticks, about a minute at 20 ticks per second, and only when
        // the server-wide gate passes.
        if (event.phase != TickEvent.Phase.END || !enabled(server) || server.func_71259_af() % 1200 != 0) return;
        ServerWorld level = server.func_71218_a(World.field_234918_g_);
        long now = System.currentTimeMillis();
        // Iterates over a copy because release removes entries from the locks compound during the
        // loop.
        for (String id : new ArrayList<>(locks(level).func_150296_c())) {
            CompoundNBT lock = locks(level).func_74775_l(id);
            try {
                UUID owner = UUID.fromString(lock.func_74779_i("Owner"));
                // Releases only when the owner is not in the player list and Seen is at least
                // OFFLINE_MS old; a lock whose Owner does not parse is skipped and kept.
                if (server.func_184103_al().func_177451_a(owner) == null && now - lock.func_74763_f("Seen") >= OFFLINE_MS) {
                    release(level, new ResourceLocation(id), "OPWL seven offline days");
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        if (!enabled(player)) return;
        Optional<ResourceLocation> current = MineMineNoMiCompat.currentFruit(player);
        if (!current.isPresent()) return;
        ResourceLocation fruit = current.get();
        CompoundNBT lock = locks(player.func_71121_q()).func_74775_l(fruit.toString());
        // A held fruit without a lock is claimed first, so this death is charged against a fresh
        // LIVES count; the re-read picks up the tag that record put in.
        if (!lock.func_150297_b("Owner", Constants.NBT.TAG_STRING)) {
            record(player, fruit);
            lock = locks(player.func_71121_q()).func_74775_l(fruit.toString());
        }
        // Another player owns this fruit, so the duplicate is stripped and no life is charged.
        if (!owned(lock, player.func_110124_au())) {
            remove(player, fruit, "OPWL duplicate fruit owner");
            return;
        }
        // Dimension id plus world game time, such as minecraft:overworld:48000; a second death
        // event in the same tick matches LastDeath and is not charged again.
        String death = player.func_71121_q().func_234923_W_().func_240901_a_() + ":" + player.func_71121_q().func_82737_E();
        if (death.equals(lock.func_74779_i("LastDeath"))) return;
        lock.func_74778_a("LastDeath", death);
        boolean limited = LegacyWorldRules.fruitLivesEnabled(player.func_71121_q());
        int remaining = livesAfterDeath(lock.func_74762_e("Lives"), limited);
        // At zero, the Yami lock is freed too if the player has it, then the fruit lock is
        // released, which revokes it for this player, and the fruit is stripped.
        if (remaining == 0) {
            if (MineMineNoMiCompat.hasSecondaryYami(player)) {
                release(player.func_71121_q(), MineMineNoMiCompat.yamiFruitId(), "OPWL final fruit life lost");
            }
            release(player.func_71121_q(), fruit, "OPWL final fruit life lost");
            remove(player, fruit, "OPWL final fruit life lost");
        } else {
            // A surviving life stores the reduced count and a restore record with the captured
            // fruit state, valid for RESTORE_MS and keyed by player UUID.
            lock.func_74768_a("Lives", remaining);
            lock.func_74772_a("Seen", System.currentTimeMillis());
            CompoundNBT restore = new CompoundNBT();
            restore.func_74778_a("Fruit", fruit.toString());
            restore.func_218657_a("State", MineMineNoMiCompat.captureFruitState(player));
            restore.func_74772_a("Until", System.currentTimeMillis() + RESTORE_MS);
            pending(player.func_71121_q()).func_218657_a(player.func_110124_au().toString(), restore);
            data(player.func_71121_q()).changed();
            MineMineNoMiCompat.markFruitInUse(player, fruit, "OPWL fruit life lost");
        }
        // The broadcast goes out only when lives are limited, carrying player name, fruit id,
        // remaining and LIVES.
        if (limited) {
            player.func_184102_h().func_184103_al().func_232641_a_(new TranslationTextComponent("message.opwllegacy.fruit.life",
                    player.func_146103_bH().getName(), fruit.toString(), remaining, LIVES), ChatType.SYSTEM, Util.field_240973_b_);
        }
    }

    /**
     * A player holding a fruit is checked against revoked flags and locks; a player with no fruit
     * may get a pending restore back.
     */
    public static void reconcile(ServerPlayerEntity player) {
        if (!enabled(player)) {
            return;
        }
        Optional<ResourceLocation> current = MineMineNoMiCompat.currentFruit(player);
        if (current.isPresent()) {
            ResourceLocation fruit = current.get();
            CompoundNBT lock = locks(player.func_71121_q()).func_74775_l(fruit.toString());
            // Strips the fruit when this player was revoked from it or another player holds its
            // lock.
            if (revoked(player.func_71121_q(), player.func_110124_au()).func_74767_n(fruit.toString())
                    || lock.func_150297_b("Owner", Constants.NBT.TAG_STRING) && !owned(lock, player.func_110124_au())) {
                remove(player, fruit, "OPWL revoked or duplicate fruit");
                return;
            }
            // An unlocked held fruit is claimed with full LIVES; an owned lock only has Name and
            // Seen refreshed.
            if (!lock.func_150297_b("Owner", Constants.NBT.TAG_STRING)) {
                record(player, fruit);
            } else {
                lock.func_74778_a("Name", player.func_146103_bH().getName());
                lock.func_74772_a("Seen", System.currentTimeMillis());
                data(player.func_71121_q()).changed();
            }
            return;
        }
        CompoundNBT restore = pending(player.func_71121_q()).func_74775_l(player.func_110124_au().toString());
        if (!restore.func_150297_b("Fruit", Constants.NBT.TAG_STRING)) {
            return;
        }
        ResourceLocation fruit = new ResourceLocation(restore.func_74779_i("Fruit"));
        CompoundNBT lock = locks(player.func_71121_q()).func_74775_l(fruit.toString());
        // Drops the restore without applying it once Until has passed, when the player no longer
        // owns the lock, or when its Lives is 0 or less.
        if (System.currentTimeMillis() > restore.func_74763_f("Until") || !owned(lock, player.func_110124_au()) || lock.func_74762_e("Lives") <= 0) {
            pending(player.func_71121_q()).func_82580_o(player.func_110124_au().toString());
            data(player.func_71121_q()).changed();
            return;
        }
        // When restoreFruitState returns false, the pending record stays, so a later reconcile
        // within the window tries again.
        if (MineMineNoMiCompat.restoreFruitState(player, fruit, restore.func_74775_l("State"))) {
            MineMineNoMiCompat.markFruitInUse(player, fruit, "OPWL fruit life restored");
            pending(player.func_71121_q()).func_82580_o(player.func_110124_au().toString());
            data(player.func_71121_q()).changed();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clone(PlayerEvent.Clone event) {
        // Only death clones are reconciled, and this runs at LOWEST priority after other listeners
        // have handled the clone.
        if (event.isWasDeath() && event.getPlayer() instanceof ServerPlayerEntity) reconcile((ServerPlayerEntity) event.getPlayer());
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) reconcile((ServerPlayerEntity) event.getPlayer());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) reconcile((ServerPlayerEntity) event.getPlayer());
    }

    /**
     * Stamps Seen on each lock the player owns at logout, which starts the OFFLINE_MS countdown
     * that serverTick checks; no copy of the keys is needed because nothing is removed here.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        if (!enabled(player)) return;
        for (String id : locks(player.func_71121_q()).func_150296_c()) {
            if (owned(locks(player.func_71121_q()).func_74775_l(id), player.func_110124_au())) {
                locks(player.func_71121_q()).func_74775_l(id).func_74772_a("Seen", System.currentTimeMillis());
                data(player.func_71121_q()).changed();
            }
        }
    }
}
