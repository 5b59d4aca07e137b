/*
 * Gives players a grace counter, kept in their persistent data under KEY, that cancels fall events
 * and one damage source while it is positive in a legacy world. A respawn in a legacy world with a
 * checked value of at least 230 grants it, and the player tick counts it down or removes it.
 */
package br.com.zalrerix.opwllegacy.event;

import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class StarterSpawnProtection {
    /**
     * The value is the remaining grace ticks; an absent key reads as zero, meaning no protection.
     */
    private static final String KEY = "opwllegacySpawnGraceTicks";

    private StarterSpawnProtection() { }

    public static void grant(ServerPlayerEntity player) {
        // The counter starts at 2400 and tick lowers it by one each END-phase tick while its
        // conditions hold.
        player.getPersistentData().func_74768_a(KEY, 2400);
        player.field_70143_R = 0F;
    }

    /**
     * Both a positive counter and a legacy world are required, so a leftover counter protects
     * nothing elsewhere.
     */
    public static boolean active(ServerPlayerEntity player) {
        return player.getPersistentData().func_74762_e(KEY) > 0
                && LegacyEvents.isLegacyWorld(player.func_71121_q());
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity
                && event.getPlayer().func_226278_cu_() >= 230D
                && LegacyEvents.isLegacyWorld(event.getPlayer().func_130014_f_())) {
            ServerPlayerEntity player = (ServerPlayerEntity)event.getPlayer();
            grant(player);
            if (player.func_241140_K_() == null && player.func_71121_q().func_234923_W_()
                    .equals(World.field_234918_g_)) {
                // The callback ignores its argument, so only the call's own effect matters here.
                LayerWorlds.starterArrival(player, player.func_71121_q().func_241135_u_(), arrived -> {
                });
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void fall(LivingFallEvent event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity
                && active((ServerPlayerEntity)event.getEntityLiving())) {
            event.setCanceled(true);
            event.getEntityLiving().field_70143_R = 0F;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hurt(LivingHurtEvent event) {
        // Only this single damage source is cancelled; any other damage still applies.
        if (event.getSource() == DamageSource.field_76379_h && event.getEntityLiving() instanceof ServerPlayerEntity
                && active((ServerPlayerEntity)event.getEntityLiving())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Acting only in the END phase makes each game tick count once.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity)event.player;
        CompoundNBT data = player.getPersistentData();
        int ticks = data.func_74762_e(KEY);
        if (ticks <= 0) {
            return;
        }
        player.field_70143_R = 0F;
        if (player.func_70089_S() && LegacyEvents.isLegacyWorld(player.func_71121_q())
                && ticks > 1 && (ticks >= 2380 || (!player.func_233570_aj_() && !player.func_203005_aq()))) {
            data.func_74768_a(KEY, ticks - 1);
        } else {
            // Once removed, protection stays off until grant is called again.
            data.func_82580_o(KEY);
        }
    }
}
