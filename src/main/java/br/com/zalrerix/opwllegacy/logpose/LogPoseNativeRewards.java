package br.com.zalrerix.opwllegacy.logpose;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeData;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeEvents;
import br.com.zalrerix.opwllegacy.runtime.NativePlayerStore;
import br.com.zalrerix.opwllegacy.runtime.NativeRewardMath;

import java.nio.file.Path;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.ListNBT;
import net.minecraft.world.World;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.common.util.Constants;

public final class LogPoseNativeRewards {
    /**
     * Key of the receipt compound in the player's persisted data; it holds the paid ranges and the
     * pending receipts.
     */
    public static final String RECEIPTS = "OpwlLegacyNativeQuestReceipts";

    private LogPoseNativeRewards() {}

    public static boolean pay(ServerPlayerEntity player, CompoundNBT quest) {
        // Nothing is changed when the compat layer is unavailable or LegacyRuntimeEvents.isWorld
        // rejects the player's level.
        if (!MineMineNoMiCompat.available(player) || !LegacyRuntimeEvents.isWorld(player.func_71121_q())) return false;
        LegacyRuntimeData data = LegacyRuntimeData.get(player.func_71121_q());
        String id = quest.func_74779_i("Id");
        long serial = quest.func_74763_f("Serial");
        // Payments are tracked by serial, so a quest without a positive one is never paid.
        if (serial < 1L) return false;
        CompoundNBT persisted = NativePlayerStore.persisted(player);
        CompoundNBT receipts = persisted.func_74775_l(RECEIPTS);
        NativeRewardLedger paid = readLedger(receipts);
        // A serial already in the ledger pays nothing; the result only reflects saving the
        // receipts again.
        if (paid.contains(serial)) return NativePlayerStore.saveAndVerify(player, RECEIPTS, receipts);
        // Award and targets are computed once; after NativeIntent is set, later calls reuse the
        // stored targets instead of recalculating from balances that may already include the
        // reward.
        if (!quest.func_74767_n("NativeIntent")) {
            // Example: RewardDoriki 100 with a multiplier of 1.5 gives 150; a NaN, infinite or
            // negative result aborts.
            double reward = quest.func_74769_h("RewardDoriki") * MineMineNoMiCompat.regionalMultiplier(player);
            if (!Double.isFinite(reward) || reward < 0.0D) return false;
            quest.func_74780_a("NativeAwardDoriki", reward);
            quest.func_74772_a("NativeAwardBelly", Math.max(0L, quest.func_74763_f("RewardBelly")));
            quest.func_74780_a("NativeTargetDoriki", NativeRewardMath.target(MineMineNoMiCompat.currentDoriki(player),
                    reward, MineMineNoMiCompat.effectiveDorikiLimit(player)));
            quest.func_74772_a("NativeTargetBelly", NativeRewardMath.target(MineMineNoMiCompat.currentBelly(player),
                    quest.func_74763_f("NativeAwardBelly"), MineMineNoMiCompat.BELLY_LIMIT));
            quest.func_74757_a("NativeIntent", true);
            data.changed();
        }
        // No player value changes until the quest with its targets is confirmed in the saved file.
        if (!persistIntent(player, data, quest)) return false;
        CompoundNBT pending = receipts.func_74775_l("pending");
        // Step flags live under pending keyed by the quest Id, while the ledger is keyed by
        // Serial.
        CompoundNBT receipt = pending.func_74775_l(id);

        // A set flag means Doriki was applied on an earlier call, so that step is skipped.
        if (!receipt.func_74767_n("doriki")) {
            double next = NativeRewardMath.retry(MineMineNoMiCompat.currentDoriki(player),
                    quest.func_74769_h("NativeTargetDoriki"), quest.func_74769_h("NativeAwardDoriki"),
                    MineMineNoMiCompat.effectiveDorikiLimit(player));
            boolean assigned = MineMineNoMiCompat.setDorikiTarget(player, next);
            // A false return from the setter still counts as success when the current Doriki is
            // within 1e-6 of the target.
            if (!assigned && Math.abs(MineMineNoMiCompat.currentDoriki(player) - next) > 1e-6D) return false;
            receipt.func_74757_a("doriki", true);
            receipt.func_74780_a("actualDorikiAfter", MineMineNoMiCompat.currentDoriki(player));
        }
        // The Doriki flag is saved before Belly is touched, so a failure after this point repeats
        // only the Belly step.
        if (!savePending(player, persisted, receipts, pending, receipt, id)) return false;
        if (!receipt.func_74767_n("belly")) {
            long next = NativeRewardMath.retry(MineMineNoMiCompat.currentBelly(player),
                    quest.func_74763_f("NativeTargetBelly"), quest.func_74763_f("NativeAwardBelly"), MineMineNoMiCompat.BELLY_LIMIT);
            // Doriki is passed at its current value so that only Belly moves here.
            boolean assigned = MineMineNoMiCompat.setRewardTargets(player, MineMineNoMiCompat.currentDoriki(player), next);
            // Belly is a long and must match the target exactly.
            if (!assigned && MineMineNoMiCompat.currentBelly(player) != next) return false;
            receipt.func_74757_a("belly", true);
            receipt.func_74772_a("actualBellyAfter", MineMineNoMiCompat.currentBelly(player));
        }
        if (!savePending(player, persisted, receipts, pending, receipt, id)) return false;
        // The serial is recorded and the pending receipt dropped only after both steps have been
        // saved.
        paid.add(serial);
        ListNBT ranges = new ListNBT();
        paid.ranges().forEach((start, end) -> { CompoundNBT range = new CompoundNBT(); range.func_74772_a("start", start); range.func_74772_a("end", end); ranges.add(range); });
        receipts.func_218657_a("paid", ranges);
        pending.func_82580_o(id);
        receipts.func_218657_a("pending", pending);
        persisted.func_218657_a(RECEIPTS, receipts);
        return NativePlayerStore.saveAndVerify(player, RECEIPTS, receipts);
    }

    private static boolean savePending(ServerPlayerEntity player, CompoundNBT persisted, CompoundNBT receipts,
            CompoundNBT pending, CompoundNBT receipt, String id) {
        pending.func_218657_a(id, receipt);
        receipts.func_218657_a("pending", pending);
        persisted.func_218657_a(RECEIPTS, receipts);
        return NativePlayerStore.saveAndVerify(player, RECEIPTS, receipts);
    }

    private static NativeRewardLedger readLedger(CompoundNBT receipts) {
        NativeRewardLedger paid = new NativeRewardLedger();
        ListNBT ranges = receipts.func_150295_c("paid", Constants.NBT.TAG_COMPOUND);
        for (int index = 0; index < ranges.size(); index++) {
            CompoundNBT range = ranges.func_150305_b(index);
            paid.addRange(range.func_74763_f("start"), range.func_74763_f("end"));
        }
        return paid;
    }

    // Forces a save of the runtime data and reads the file back to confirm the quest was written.
    private static boolean persistIntent(ServerPlayerEntity player, LegacyRuntimeData data, CompoundNBT quest) {
        try {
            data.changed();
            player.func_184102_h().func_71218_a(World.field_234918_g_).func_217481_x().func_212775_b();
            Path file = player.func_184102_h().func_240776_a_(FolderName.field_237253_i_)
                    .resolve("data").resolve(data.func_195925_e() + ".dat");
            CompoundNBT saved = CompressedStreamTools.func_244263_a(file.toFile()).func_74775_l("data");
            ListNBT quests = saved.func_74775_l("Players")
                    .func_74775_l(player.func_110124_au().toString()).func_150295_c("Quests", Constants.NBT.TAG_COMPOUND);
            // Matching uses full compound equality, so any tag that differs from the in-memory
            // quest counts as not persisted.
            for (int index = 0; index < quests.size(); index++) if (quests.func_150305_b(index).equals(quest)) return true;
            return false;
        } catch (Exception failure) {
            OnePieceWorldLikeLegacy.LOGGER.warn("Could not persist/verify native quest intent for {}", player.func_110124_au(), failure);
            return false;
        }
    }

    public static boolean persistCompletion(ServerPlayerEntity player, LegacyRuntimeData data) {
        try {
            data.changed();
            player.func_184102_h().func_71218_a(World.field_234918_g_).func_217481_x().func_212775_b();
            Path file = player.func_184102_h().func_240776_a_(FolderName.field_237253_i_)
                    .resolve("data").resolve(data.func_195925_e() + ".dat");
            CompoundNBT saved = CompressedStreamTools.func_244263_a(file.toFile()).func_74775_l("data")
                    .func_74775_l("Players").func_74775_l(player.func_110124_au().toString());
            // Succeeds only when the saved player compound equals the in-memory one for this
            // player.
            return saved.equals(data.player(player.func_110124_au()));
        } catch (Exception failure) {
            OnePieceWorldLikeLegacy.LOGGER.warn("Could not persist/verify completed native quest for {}", player.func_110124_au(), failure);
            return false;
        }
    }
}
