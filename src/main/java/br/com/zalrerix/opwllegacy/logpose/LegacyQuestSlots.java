package br.com.zalrerix.opwllegacy.logpose;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;

final class LegacyQuestSlots {
    private LegacyQuestSlots() {}

    static void reserveLocal(ListNBT active, ListNBT parked, String island, int slots, Supplier<CompoundNBT> create) {
        for (int index = 0; index < active.size(); index++) {
            CompoundNBT quest = active.func_150305_b(index);
            if (island.equals(quest.func_74779_i("Island")) && !quest.func_74767_n("Paid")) return;
        }
        // Searching from the end parks the most recently added candidate; quests with a native
        // payout under way or already at target stay active.
        if (active.size() >= slots) {
            // Park the latest unfinished quest from another island to free a slot.
            for (int index = active.size() - 1; index >= 0; index--) {
                CompoundNBT quest = active.func_150305_b(index);
                if (!island.equals(quest.func_74779_i("Island"))
                        && !quest.func_74767_n("NativeIntent")
                        && quest.func_74762_e("Progress") < quest.func_74762_e("Target")) {
                    parked.add(quest.func_74737_b());
                    active.remove(index);
                    break;
                }
            }
        }
        // If nothing could be parked, the island gets no quest on this call.
        if (active.size() >= slots) return;
        for (int index = 0; index < parked.size(); index++) {
            if (island.equals(parked.func_150305_b(index).func_74779_i("Island"))) {
                active.add(parked.func_150305_b(index).func_74737_b());
                parked.remove(index);
                return;
            }
        }
        // create runs only when a slot is free and nothing is parked for this island.
        active.add(create.get());
    }
}
