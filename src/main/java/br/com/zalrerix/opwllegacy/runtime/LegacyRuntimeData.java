/*
 * Keeps all legacy runtime state in one NBT root saved with the overworld: players, crews, claims
 * and other sections as named compounds. Callers fetch the single shared instance through get,
 * edit the compounds returned by section or player in place and then call changed so the world
 * save writes them. claimReward performs a whole quest payout as one update to a player's account.
 */
package br.com.zalrerix.opwllegacy.runtime;

import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.common.util.Constants;

/** Persistent runtime store kept with the overworld. */
public final class LegacyRuntimeData extends WorldSavedData {
    /**
     * Save-data name under which the root is stored in the overworld's data storage.
     */
    private static final String ID = "opwllegacy_runtime";
    private CompoundNBT root = new CompoundNBT();

    public LegacyRuntimeData() {
        super(ID);
    }

    /**
     * Always resolves through the overworld, so every dimension shares one instance and one file;
     * the factory runs only when no saved data exists yet.
     */
    public static LegacyRuntimeData get(ServerWorld level) {
        ServerWorld overworld = level.func_73046_m().func_71218_a(World.field_234918_g_);
        return overworld.func_217481_x().func_215752_a(LegacyRuntimeData::new, ID);
    }

    @Override
    public void func_76184_a(CompoundNBT tag) {
        // Loading and saving both copy the root, so the tag passed in or out is not shared with
        // the live data.
        this.root = tag.func_74737_b();
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT tag) {
        return root.func_74737_b();
    }

    /**
     * Creates the section if it is missing or holds a non-compound value, and returns the live
     * compound, so edits persist once changed is called.
     */
    public CompoundNBT section(String key) {
        if (!root.func_150297_b(key, Constants.NBT.TAG_COMPOUND)) root.func_218657_a(key, new CompoundNBT());
        return root.func_74775_l(key);
    }

    /**
     * Same as section for one account under "Players", keyed by the UUID string.
     */
    public CompoundNBT player(UUID id) {
        CompoundNBT players = section("Players");
        String key = id.toString();
        if (!players.func_150297_b(key, Constants.NBT.TAG_COMPOUND)) players.func_218657_a(key, new CompoundNBT());
        return players.func_74775_l(key);
    }

    /**
     * Marks the data dirty; edits to returned compounds are not saved unless this is called.
     */
    public void changed() {
        this.func_76185_a();
    }

    /** Replaces this player's stored account with a copy of the given snapshot. */
    public void restorePlayer(UUID id, CompoundNBT snapshot) {
        section("Players").func_218657_a(id.toString(), snapshot.func_74737_b());
        changed();
    }

    /**
     * Consumes one completed, unpaid quest, applies its reward, records a receipt and puts a copy of the
     * replacement quest in its place. The replacement must have a different id and a positive target.
     */
    public boolean claimReward(UUID playerId, String questId, CompoundNBT replacement) {
        // The replacement is checked first, so a bad replacement leaves the account untouched.
        if (replacement == null || replacement.func_74779_i("Id").isEmpty()
                || replacement.func_74779_i("Id").equals(questId)
                || replacement.func_74762_e("Target") < 1) return false;
        CompoundNBT account = player(playerId);
        ListNBT quests = account.func_150295_c("Quests", Constants.NBT.TAG_COMPOUND);
        // Only the first quest with this id that is unpaid, has a target of at least 1 and has
        // progress at or above it is paid; other matches are skipped.
        for (int index = 0; index < quests.size(); index++) {
            CompoundNBT quest = quests.func_150305_b(index);
            if (!questId.equals(quest.func_74779_i("Id")) || quest.func_74767_n("Paid")
                    || quest.func_74762_e("Target") < 1
                    || quest.func_74762_e("Progress") < quest.func_74762_e("Target")) continue;
            account.func_74780_a("Doriki", LegacyRuntimeMath.awardDoriki(account.func_74769_h("Doriki"),
                    quest.func_74769_h("RewardDoriki")));
            account.func_74772_a("Belly", LegacyRuntimeMath.awardBelly(account.func_74763_f("Belly"),
                    quest.func_74763_f("RewardBelly")));
            // Clamping to MAX_VALUE - 1 before adding one keeps the counter from overflowing, and
            // a negative stored value restarts at 1.
            account.func_74768_a("CompletedQuests",
                    Math.min(Integer.MAX_VALUE - 1, Math.max(0, account.func_74762_e("CompletedQuests"))) + 1);
            if (!account.func_150297_b("CompletedQuestsByIsland", Constants.NBT.TAG_COMPOUND)) account.func_218657_a("CompletedQuestsByIsland", new CompoundNBT());
            CompoundNBT localCounts = account.func_74775_l("CompletedQuestsByIsland");
            String questIsland = quest.func_74779_i("Island");
            localCounts.func_74768_a(questIsland,
                    Math.min(Integer.MAX_VALUE - 1, Math.max(0, localCounts.func_74762_e(questIsland))) + 1);
            // Marks the quest's island as completed for navigation.
            if (!account.func_150297_b("Navigation", Constants.NBT.TAG_COMPOUND)) account.func_218657_a("Navigation", new CompoundNBT());
            CompoundNBT navigation = account.func_74775_l("Navigation");
            if (!navigation.func_150297_b("Completed", Constants.NBT.TAG_COMPOUND)) navigation.func_218657_a("Completed", new CompoundNBT());
            navigation.func_74775_l("Completed").func_74757_a(quest.func_74779_i("Island"), true);
            // A missing list is returned detached, so it is put back explicitly after editing.
            ListNBT receipts = account.func_150295_c("QuestReceipts", Constants.NBT.TAG_COMPOUND);
            CompoundNBT receipt = new CompoundNBT();
            receipt.func_74778_a("Id", questId);
            receipt.func_74778_a("Island", quest.func_74779_i("Island"));
            receipt.func_74780_a("Doriki", quest.func_74769_h("RewardDoriki"));
            receipt.func_74772_a("Belly", quest.func_74763_f("RewardBelly"));
            receipts.add(receipt);
            while (receipts.size() > 256) receipts.remove(0);
            account.func_218657_a("QuestReceipts", receipts);
            // Replacing the paid quest with a new one is what stops a second claim; the old quest
            // is never marked Paid.
            quests.set(index, replacement.func_74737_b());
            account.func_218657_a("Quests", quests);
            changed();
            return true;
        }
        return false;
    }
}
