/*
 * Checks that a collected quest pays into mineminenomi's own stats when that mod is loaded, and
 * that the payment is recorded as a receipt. The test finishes a fishing quest through posted
 * catch events, collects it through the screen, and then compares the native Doriki and Belly and
 * the receipt compound. It then calls LogPoseNativeRewards.pay directly to show that a repeated
 * serial and a zero serial leave both stats unchanged.
 */
package br.com.zalrerix.opwllegacy.logpose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;

import java.util.List;

import launcher.Launcher;

import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.nbt.CompoundNBT;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** With mineminenomi loaded, a collected quest pays into the native stats and keeps a receipt. */
class LogPoseRewardsWithMineminenomiTest {
    private static Launcher.Game game;

    @BeforeAll
    static void boot() throws Exception {
        // Booted in its own temporary world so the native stats start at zero, as the next exact
        // stats line requires.
        game = LogPosePlay.start(Launcher.Options.defaults().loadingMineminenomi(), "opwl-logpose-native");
    }

    @Test
    void aCollectedQuestPaysTheNativeStatsOnce() throws Exception {
        game.run("/island map");
        LogPosePlay.key(game, 51);
        LogPoseSnapshot before = LogPosePlay.shown(game);
        int row = 0;
        while (!before.quests().get(row).labelKey().endsWith(".fish")) row++;
        LogPoseSnapshot.QuestView quest = before.quests().get(row);
        assertEquals(List.of("Native Doriki: 0 (dominion +0, limit 100000) | Native Belly: 0"), game.run("/opwlstats"));
        for (int i = 0; i < quest.target(); i++) MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(game.player, List.of(new ItemStack(Items.field_151121_aF))));
        game.tick(20);
        LogPosePlay.click(game, 180, 200 + 80 * row);
        assertFalse(LogPosePlay.shown(game).quests().stream().anyMatch(view -> view.id().equals(quest.id())));
        double doriki = MineMineNoMiCompat.currentDoriki(game.player);
        // Doriki is a double, so it is compared within 1e-9 rather than exactly.
        assertEquals(quest.rewardDoriki(), doriki, 1e-9);
        assertEquals(quest.rewardBelly(), MineMineNoMiCompat.currentBelly(game.player));
        CompoundNBT receipts = game.player.getPersistentData().func_74775_l("PlayerPersisted").func_74775_l(LogPoseNativeRewards.RECEIPTS);
        // After one payment, paid holds a single range from serial 1 to serial 1 and nothing is
        // pending.
        assertEquals("{paid:[{end:1L,start:1L}],pending:{}}", receipts.toString());

        // A serial already in the ledger is never paid again; a quest without a serial is refused.
        CompoundNBT again = new CompoundNBT();
        again.func_74778_a("Id", quest.id());
        again.func_74772_a("Serial", 1L);
        again.func_74780_a("RewardDoriki", 50.0);
        again.func_74772_a("RewardBelly", 500L);
        // pay returns true for serial 1, which is already in the ledger. The assertions below show
        // that Doriki and Belly stay the same, so true here does not mean a second payment.
        assertTrue(LogPoseNativeRewards.pay(game.player, again));
        again.func_74772_a("Serial", 0L);
        // Serial 0 makes pay return false.
        assertFalse(LogPoseNativeRewards.pay(game.player, again));
        assertEquals(doriki, MineMineNoMiCompat.currentDoriki(game.player), 1e-9);
        assertEquals(quest.rewardBelly(), MineMineNoMiCompat.currentBelly(game.player));
    }
}
