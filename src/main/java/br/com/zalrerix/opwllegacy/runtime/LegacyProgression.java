/*
 * Computes a player's Doriki, Belly and faction, reading them from MineMineNoMi when it is
 * available for that player and from the legacy account data otherwise. Island dominion is stored
 * as a separate bonus; reconcile turns the total into health and attack-damage modifiers when the
 * native mod is absent, and, when native stats apply, pushes the dominion bonus into native
 * Doriki. A persisted receipt records how much dominion has already been credited natively, so
 * repeated reconciles add only the difference and baseDoriki can subtract it back out.
 */
package br.com.zalrerix.opwllegacy.runtime;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;

import java.util.UUID;

import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;

/** Progression reconciliation. MineMineNoMi is the source of power whenever it is available for the player. */
public final class LegacyProgression {
    /**
     * Legacy Doriki ceiling used as the base limit when native stats are not available.
     */
    public static final double BASE_CAP = 100_000.0D;
    /**
     * Fixed modifier ids let reconcile find and replace its own health and damage modifiers
     * instead of stacking new ones.
     */
    private static final UUID HEALTH = UUID.fromString("da984034-1239-4876-a88c-741345404511");
    private static final UUID DAMAGE = UUID.fromString("da984034-1239-4876-a88c-741345404512");

    /** Persisted key of the receipt recording the dominion credited to native MineMineNoMi Doriki. */
    public static final String NATIVE_DOMINION = "OpwlLegacyNativeDominion";

    private LegacyProgression() {}

    /**
     * With native stats, the credited dominion is subtracted so the base excludes the bonus:
     * current 5000 with 1200 applied gives 3800, floored at 0.
     */
    public static double baseDoriki(ServerPlayerEntity player) {
        if (MineMineNoMiCompat.available(player)) return Math.max(0.0D, MineMineNoMiCompat.currentDoriki(player) - appliedNativeDominion(player));
        return finite(LegacyRuntimeData.get(player.func_71121_q()).player(player.func_110124_au()).func_74769_h("Doriki"));
    }

    public static double dominion(ServerPlayerEntity player) {
        return finite(LegacyRuntimeData.get(player.func_71121_q()).player(player.func_110124_au()).func_74769_h("Dominion"));
    }

    /**
     * Native Doriki already contains the credited dominion, so it is returned as is; the legacy
     * total adds the bonus explicitly.
     */
    public static double doriki(ServerPlayerEntity player) {
        return MineMineNoMiCompat.available(player)
                ? MineMineNoMiCompat.currentDoriki(player)
                : baseDoriki(player) + dominion(player);
    }

    public static double baseLimit(ServerPlayerEntity player) {
        return MineMineNoMiCompat.available(player) ? MineMineNoMiCompat.baseDorikiLimit() : BASE_CAP;
    }

    public static long belly(ServerPlayerEntity player) {
        if (MineMineNoMiCompat.available(player)) return MineMineNoMiCompat.currentBelly(player);
        return Math.max(0L, LegacyRuntimeData.get(player.func_71121_q()).player(player.func_110124_au()).func_74763_f("Belly"));
    }

    /**
     * An account with no stored faction reads as "civilian".
     */
    public static String faction(ServerPlayerEntity player) {
        if (MineMineNoMiCompat.available(player)) return MineMineNoMiCompat.faction(player);
        String value = LegacyRuntimeData.get(player.func_71121_q()).player(player.func_110124_au()).func_74779_i("Faction");
        return value.isEmpty() ? "civilian" : value;
    }

    /**
     * The value is validated before either store is touched, so neither native nor legacy data
     * receives an invalid faction.
     */
    public static boolean setFaction(ServerPlayerEntity player, String value) {
        if (!LegacyRuntimeMath.faction(value)) return false;
        if (MineMineNoMiCompat.available(player)) return MineMineNoMiCompat.setFaction(player, value);
        LegacyRuntimeData data = LegacyRuntimeData.get(player.func_71121_q());
        data.player(player.func_110124_au()).func_74778_a("Faction", value);
        data.changed();
        return true;
    }

    /**
     * Rewards only go to the legacy account; with native stats the call does nothing. The new
     * Doriki is computed from the current base, and reconcile then refreshes the stat modifiers.
     */
    public static void reward(ServerPlayerEntity player, double doriki, long belly) {
        if (MineMineNoMiCompat.available(player)) return;
        LegacyRuntimeData data = LegacyRuntimeData.get(player.func_71121_q());
        CompoundNBT account = data.player(player.func_110124_au());
        account.func_74780_a("Doriki", LegacyRuntimeMath.awardDoriki(baseDoriki(player), doriki));
        account.func_74772_a("Belly", LegacyRuntimeMath.awardBelly(account.func_74763_f("Belly"), belly));
        data.changed();
        reconcile(player);
    }

    /**
     * Replaces the dominion bonus rather than adding to it; negative counts become 0, so 3 islands
     * at a dominionDoriki of 500 store 1500.
     */
    public static void dominion(ServerPlayerEntity player, int islands) {
        LegacyRuntimeData data = LegacyRuntimeData.get(player.func_71121_q());
        double value = Math.max(0, islands) * WorldOptions.forLevel(player.func_71121_q()).dominionDoriki();
        data.player(player.func_110124_au()).func_74780_a("Dominion", value);
        data.changed();
        reconcile(player);
    }

    public static void reconcile(ServerPlayerEntity player) {
        boolean enabled = LegacyRuntimeEvents.isWorld(player.func_71121_q()) && WorldOptions.forLevel(player.func_71121_q()).mmnmRules();
        boolean nativeStats = MineMineNoMiCompat.available(player);
        // The legacy modifiers only carry a value when the world enables MineMineNoMi rules and
        // the native mod is not present; otherwise total is 0 and the modifiers are removed.
        double total = enabled && !MineMineNoMiCompat.nativeModPresent() ? doriki(player) : 0.0D;
        // Health bonus is one point per 2500 Doriki, capped at 40: 50000 Doriki gives 20, and
        // 100000 or more gives 40.
        modifier(player.func_110148_a(Attributes.field_233818_a_), HEALTH, Math.min(40.0D, total / 2500.0D), "Legacy Doriki health");
        // Damage bonus is one point per 10000 Doriki, capped at 10: 50000 Doriki gives 5.
        modifier(player.func_110148_a(Attributes.field_233823_f_), DAMAGE, Math.min(10.0D, total / 10000.0D), "Legacy Doriki strength");
        // Lowering max health does not lower current health, so it is clamped here.
        if (player.func_110143_aJ() > player.func_110138_aP()) player.func_70606_j(player.func_110138_aP());
        if (nativeStats) reconcileNativeDominion(player);
    }

    /** Returns the dominion amount persistently credited to native MineMineNoMi. */
    public static double appliedNativeDominion(ServerPlayerEntity player) {
        return finite(NativePlayerStore.persisted(player).func_74775_l(NATIVE_DOMINION).func_74769_h("applied"));
    }

    /**
     * Moves native Doriki by the difference between the desired and the already applied dominion, then records
     * the new amount in the persisted receipt. If saving the receipt cannot be verified, it is flagged for
     * another attempt.
     */
    private static void reconcileNativeDominion(ServerPlayerEntity player) {
        // The receipt is read from the player's persisted native store; a missing receipt reads as
        // 0 applied.
        CompoundNBT persisted = NativePlayerStore.persisted(player);
        CompoundNBT receipt = persisted.func_74775_l(NATIVE_DOMINION);
        double applied = finite(receipt.func_74769_h("applied"));
        double desired = dominion(player);
        double current = MineMineNoMiCompat.currentDoriki(player);
        // Nothing to do when the credited amount already matches, the native value still covers it
        // and no earlier save is pending.
        if (applied == desired && current >= desired && !receipt.func_74767_n("needsSave")) return;
        // The target Doriki is computed from the current value, the amount already credited, the
        // desired amount and the player's effective native limit.
        double target = NativeRewardMath.dominion(
                current,
                applied,
                desired,
                MineMineNoMiCompat.effectiveDorikiLimit(player));
        boolean assigned = MineMineNoMiCompat.setDorikiTarget(player, target);
        // If the assignment reports failure and native Doriki did not land within 1e-6 of the
        // target, the receipt stays unchanged, so the next reconcile retries the same difference.
        if (!assigned && Math.abs(MineMineNoMiCompat.currentDoriki(player) - target) > 0.000001D) return;
        // Records the desired amount as applied so the next reconcile moves only a new difference.
        receipt.func_74780_a("applied", desired);
        receipt.func_74757_a("needsSave", false);
        persisted.func_218657_a(NATIVE_DOMINION, receipt);
        // A failed verified save leaves needsSave set, which defeats the early return above and
        // forces another attempt.
        if (!NativePlayerStore.saveAndVerify(player, NATIVE_DOMINION, receipt)) receipt.func_74757_a("needsSave", true);
    }

    /**
     * An unchanged amount returns early so the modifier is not removed and re-added; an amount of
     * 0 or less only removes it.
     */
    private static void modifier(ModifiableAttributeInstance attribute, UUID id, double amount, String name) {
        if (attribute == null) return;
        AttributeModifier current = attribute.func_111127_a(id);
        if (current != null && current.func_111164_d() == amount) return;
        attribute.func_188479_b(id);
        if (amount > 0.0D) attribute.func_233767_b_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION));
    }

    /**
     * NaN, infinite and negative stored values all read as 0.
     */
    private static double finite(double value) {
        return Double.isFinite(value) ? Math.max(0.0D, value) : 0.0D;
    }
}
