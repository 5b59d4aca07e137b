/*
 * Extends the Mine Mine no Mi entity-stats capability storage so that a per-player Doriki cap is
 * saved next to the stats and reapplied on load. On write, the returned tag gets the player's
 * current effective limit under OPWL_CAP, or loses that key. On read, the original setDoriki call
 * is replaced: the value is still assigned, and when a positive integer cap was saved, Doriki is
 * restored as min(doriki, cap). While a server runs, the cap is first tightened to the
 * island-based world maximum and the owner's effective limit, and the amount removed is recorded.
 */
package br.com.zalrerix.opwllegacy.compat.mixin;

import br.com.zalrerix.opwllegacy.GameplaySettings;
import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.INBT;
import net.minecraft.util.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability$1", remap = false)
public abstract class NativeStatsStorageMixin {
    /**
     * Both the write and the read hooks use this key, so they must agree on it.
     */
    private static final String OPWL_CAP = "OpwlLegacyDorikiCap";

    @Inject(method = "writeNBT(Lnet/minecraftforge/common/capabilities/Capability;Lxyz/pixelatedw/mineminenomi/data/entity/entitystats/IEntityStats;Lnet/minecraft/util/Direction;)Lnet/minecraft/nbt/INBT;", at = @At("RETURN"), remap = false, require = 1)
    private void opwllegacy$writePersonalCap(Capability<?> capability, @Coerce Object instance, Direction side,
                                             CallbackInfoReturnable<INBT> callback) {
        // Non-compound results, or instances that do not implement the accessor interface, are
        // left as written.
        if (!(callback.getReturnValue() instanceof CompoundNBT) || !(instance instanceof NativeEntityStatsAccess)) return;
        CompoundNBT tag = (CompoundNBT) callback.getReturnValue();
        NativeEntityStatsAccess stats = (NativeEntityStatsAccess) instance;
        LivingEntity entity = stats.opwllegacy$statsOwner();
        if (entity instanceof ServerPlayerEntity && MineMineNoMiCompat.available((ServerPlayerEntity) entity)) {
            tag.func_74768_a(OPWL_CAP, MineMineNoMiCompat.effectiveDorikiLimit((ServerPlayerEntity) entity));
        } else {
            // Removing the key keeps a cap from an older save from surviving when compat is
            // unavailable or the owner is not a server player.
            tag.func_82580_o(OPWL_CAP);
        }
    }

    // Wraps the stats' own Doriki assignment during deserialization so the saved cap can be applied.
    @Redirect(method = "readNBT(Lnet/minecraftforge/common/capabilities/Capability;Lxyz/pixelatedw/mineminenomi/data/entity/entitystats/IEntityStats;Lnet/minecraft/util/Direction;Lnet/minecraft/nbt/INBT;)V", at = @At(value = "INVOKE",
            target = "Lxyz/pixelatedw/mineminenomi/data/entity/entitystats/IEntityStats;setDoriki(D)V", remap = false), remap = false, require = 1)
    private void opwllegacy$restorePersonalCap(@Coerce Object stats, double doriki, Capability<?> capability,
                                               @Coerce Object instance, Direction side, INBT nbt) {
        // The redirect replaces the original call, so it must perform setDoriki itself; the stats
        // are only typed as Object here, hence reflection. A failure throws rather than silently
        // dropping the loaded Doriki.
        try {
            Class.forName("xyz.pixelatedw.mineminenomi.data.entity.entitystats.IEntityStats")
                    .getMethod("setDoriki", double.class).invoke(stats, doriki);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not deserialize the audited Mine Mine no Mi Doriki capability", exception);
        }
        // For these inputs only the plain assignment above happens, with no cap.
        if (!(stats instanceof NativeEntityStatsAccess)
                || !(nbt instanceof CompoundNBT)
                || !Double.isFinite(doriki)
                || doriki < 0.0) return;
        NativeEntityStatsAccess nativeStats = (NativeEntityStatsAccess) stats;
        CompoundNBT tag = (CompoundNBT) nbt;
        // A missing key reads as 0, so the check below rejects it, along with any zero or negative
        // saved cap.
        int recorded = tag.func_74762_e(OPWL_CAP);
        // Only an explicitly saved integer cap is applied.
        if (recorded < 1 || !tag.func_150297_b(OPWL_CAP, Constants.NBT.TAG_INT)) return;

        // Without Mine Mine no Mi rules on a running server, the deserialized value is kept as is.
        if (ServerLifecycleHooks.getCurrentServer() != null
                && !WorldOptions.active().mmnmRules()) return;
        // The saved cap is clamped only while a server is running.
        if (ServerLifecycleHooks.getCurrentServer() != null) {
            // The pre-clamp value is kept so the clipped amount can be measured.
            int legacyCap = recorded;
            LivingEntity entity = nativeStats.opwllegacy$statsOwner();
            // Limit the saved cap to the current world maximum.
            long maxByIslands = MineMineNoMiCompat.baseDorikiLimit()
                    + (long) (IslandCatalog.all().size() + WorldOptions.active().minorIslandCount())
                    * GameplaySettings.active().dominionDoriki();
            // Example: base 1000, 3 catalog islands plus 2 minor islands, and 500 per dominion
            // give 1000 + 5 × 500 = 3500, so a saved cap of 5000 becomes 3500. The
            // Integer.MAX_VALUE bound makes the int cast safe, and max(1L, …) keeps the limit at
            // least 1.
            recorded = (int) Math.min(recorded, Math.min(Integer.MAX_VALUE, Math.max(1L, maxByIslands)));
            if (entity instanceof ServerPlayerEntity) {
                // Owners that are not server players only get the world maximum.
                recorded = Math.min(recorded, MineMineNoMiCompat.effectiveDorikiLimit((ServerPlayerEntity) entity));
            }
            // Record how much Doriki the tighter cap removed.
            MineMineNoMiCompat.recordReadClipping(stats, Math.min(doriki, legacyCap) - Math.min(doriki, recorded));
        }
        // Without a running server, the saved cap is used unclamped. Example: doriki 4000 with a
        // clamped cap of 3500 restores 3500, and the clipping recorded above is min(4000, 5000) −
        // min(4000, 3500) = 500.
        nativeStats.opwllegacy$restoreSerializedDoriki(Math.min(doriki, recorded));
    }
}
