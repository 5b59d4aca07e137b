/*
 * Keeps a per-player compound under the "PlayerPersisted" key of the player's persistent data and
 * checks that a reward receipt really reached the player's saved .dat file. saveAndVerify has the
 * player list write the player through the NativePlayerListSaveInvoker mixin. It then uses read to
 * load that file from disk and compares the stored receipt, and a capability entry's doriki and
 * belly, with the live values from MineMineNoMiCompat. read finds the PlayerData storage by
 * reflection and caches the field in storageField, so the hierarchy search happens once.
 */
package br.com.zalrerix.opwllegacy.runtime;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;
import br.com.zalrerix.opwllegacy.compat.mixin.NativePlayerListSaveInvoker;

import java.io.File;
import java.lang.reflect.Field;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.world.storage.PlayerData;
import net.minecraftforge.common.util.Constants;

public final class NativePlayerStore {
    /**
     * Cached reflective handle to the player list's PlayerData field. It is volatile so a field
     * found on one thread is seen by others; a racing first lookup only repeats the same search.
     */
    private static volatile Field storageField;

    private NativePlayerStore() {
    }

    /**
     * Creates the "PlayerPersisted" compound when it is absent or not a compound, then returns the
     * stored instance, so edits made by callers land in the player's persistent data.
     */
    public static CompoundNBT persisted(final ServerPlayerEntity player) {
        if (!player.getPersistentData().func_150297_b("PlayerPersisted", Constants.NBT.TAG_COMPOUND)) {
            player.getPersistentData().func_218657_a("PlayerPersisted", new CompoundNBT());
        }
        return player.getPersistentData().func_74775_l("PlayerPersisted");
    }

    /**
     * Returns true only when the file read back holds receipt under receiptKey and at least one
     * capability entry has numeric doriki and belly equal to the live values. Any exception or
     * linkage error is logged and reported as false.
     */
    public static boolean saveAndVerify(
            final ServerPlayerEntity player, final String receiptKey, final CompoundNBT receipt) {
        try {
            ((NativePlayerListSaveInvoker) player.func_184102_h().func_184103_al())
                    .opwllegacy$saveNativePlayer(player);
            final CompoundNBT saved = read(player);
            final CompoundNBT persisted = saved.func_74775_l("ForgeData")
                    .func_74775_l("PlayerPersisted");
            final CompoundNBT stored = persisted.func_74775_l(receiptKey);
            // A mismatch means the written file lacks this receipt, so the save is not counted as
            // verified.
            if (!stored.equals(receipt)) {
                return false;
            }
            final CompoundNBT caps = saved.func_74775_l("ForgeCaps");
            // Every ForgeCaps entry is scanned, because the capability id is not fixed here; the
            // first entry carrying both numeric doriki and belly that match decides the result.
            for (final String capId : caps.func_150296_c()) {
                final CompoundNBT data = caps.func_74775_l(capId);
                // Doriki is a double and is compared within 0.000001; belly must match the live
                // long exactly.
                if (data.func_150297_b("doriki", Constants.NBT.TAG_ANY_NUMERIC)
                        && data.func_150297_b("belly", Constants.NBT.TAG_ANY_NUMERIC)
                        && Math.abs(data.func_74769_h("doriki")
                                - MineMineNoMiCompat.currentDoriki(player)) < 0.000001D
                        && data.func_74763_f("belly") == MineMineNoMiCompat.currentBelly(player)) {
                    return true;
                }
            }
            return false;
        } catch (final Exception | LinkageError exception) {
            OnePieceWorldLikeLegacy.LOGGER.warn(
                    "Could not persist/verify optional native reward receipt for {}",
                    player.func_110124_au(),
                    exception);
            return false;
        }
    }

    /**
     * Reads <uuid>.dat from the PlayerData folder on disk, not any in-memory state, and throws if
     * no PlayerData field exists or the read fails.
     */
    public static CompoundNBT read(final ServerPlayerEntity player) throws Exception {
        final Object playerList = player.func_184102_h().func_184103_al();
        Field field = storageField;
        if (field == null) {
            Class<?> type = playerList.getClass();
            // Walks up the superclasses because the field may be declared above the runtime player
            // list type; the first PlayerData-typed field found is used.
            while (type != null && field == null) {
                for (final Field candidate : type.getDeclaredFields()) {
                    if (candidate.getType() == PlayerData.class) {
                        candidate.setAccessible(true);
                        field = candidate;
                        break;
                    }
                }
                type = type.getSuperclass();
            }
            if (field == null) {
                throw new IllegalStateException("PlayerList has no PlayerData storage");
            }
            storageField = field;
        }
        final PlayerData storage = (PlayerData) field.get(playerList);
        return CompressedStreamTools.func_244263_a(
                new File(storage.getPlayerDataFolder(), player.func_110124_au() + ".dat"));
    }
}
