/*
 * Scales the optional mod's doriki and haki experience gains by a regional multiplier, hooking its
 * stats events through reflection. Common setup registers an instance with CompatibilityManager.
 * When initialize runs, it registers the native fruit events and then one lowest-priority listener
 * on each stat event's Pre class, which rewrites the pending amount in place.
 */
package br.com.zalrerix.opwllegacy.compat;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "opwllegacy", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NativeRegionalStats implements OptionalCompatibilityModule {
    private NativeRegionalStats() {}

    // Registered during parallel setup, so the module is known before the enqueued detection runs.
    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        CompatibilityManager.register(new NativeRegionalStats());
    }

    @Override
    public String requiredModId() { return MineMineNoMiCompat.MOD_ID; }

    @Override
    public void initialize() {
        // When the mod is missing, no reflective lookup below runs and no listener is added.
        if (!MineMineNoMiCompat.available()) return;
        NativeFruitPolicy.registerNativeEvents();
        register("DorikiEvent", "getDoriki", "setDoriki", double.class);
        register("HakiExpEvent", "getHakiExp", "setHakiExp", float.class);
    }

    @SuppressWarnings("unchecked")
    private static void register(String type, String getter, String setter, Class<?> primitive) {
        try {
            Class<?> base = Class.forName("xyz.pixelatedw.mineminenomi.api.events.stats." + type);
            Class<Event> pre = (Class<Event>) Class.forName(base.getName() + "$Pre");
            Method read = base.getMethod(getter);
            Method write = base.getMethod(setter, primitive);
            Method source = base.getMethod("getSource");
            Consumer<Event> listener = changed -> {
                // Only player events for server players with the mod available are changed; other
                // events pass through untouched.
                if (!(changed instanceof PlayerEvent) || !(((PlayerEvent) changed).getPlayer() instanceof ServerPlayerEntity)) return;
                ServerPlayerEntity player = (ServerPlayerEntity) ((PlayerEvent) changed).getPlayer();
                if (!MineMineNoMiCompat.available(player)) return;
                try {
                    String origin = ((Enum<?>) source.invoke(changed)).name();
                    // Amounts from commands, deaths and stores keep their value; only other
                    // sources are scaled.
                    if (origin.equals("COMMAND") || origin.equals("DEATH") || origin.equals("STORE")) return;
                    double value = ((Number) read.invoke(changed)).doubleValue();
                    // Non-finite, zero and negative amounts are skipped, so losses are never
                    // amplified.
                    if (!Double.isFinite(value) || value <= 0.0D) return;
                    double multiplier = MineMineNoMiCompat.regionalMultiplier(player);
                    // A multiplier of 1 or less changes nothing, so a region can only raise gains;
                    // a gain of 10 with a multiplier of 1.5 becomes 15.
                    if (multiplier <= 1.0D) return;
                    // The float setter needs a float argument, so the product is narrowed, while
                    // the double setter takes it as it is.
                    if (primitive == float.class) write.invoke(changed, (float) (value * multiplier));
                    else write.invoke(changed, value * multiplier);
                } catch (ReflectiveOperationException error) {
                    OnePieceWorldLikeLegacy.LOGGER.warn("Could not apply the optional native regional {} multiplier.", type, error);
                }
            };
            // LOWEST priority with receiveCancelled false means the listener sees the amount after
            // other handlers and skips cancelled events.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, pre, listener);
        } catch (ReflectiveOperationException exception) {
            // Doriki is registered first, so if its lookup throws, the haki listener is never
            // added.
            throw new IllegalStateException("Audited native regional stats event is missing: " + type, exception);
        }
    }
}
