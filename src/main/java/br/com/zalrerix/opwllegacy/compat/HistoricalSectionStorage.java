package br.com.zalrerix.opwllegacy.compat;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraftforge.common.util.Constants;

/**
 * Promotes only the old single-palette storage shape with a zero-length BlockStates array to a
 * full 256-long BlockStates array.
 */
public final class HistoricalSectionStorage {
    private HistoricalSectionStorage() {}

    /**
     * Returns how many sections were promoted, 0 when the chunk has no "Level" compound.
     */
    public static int normalize(CompoundNBT chunk) {
        if (!chunk.func_150297_b("Level", Constants.NBT.TAG_COMPOUND)) {
            return 0;
        }
        ListNBT sections = chunk.func_74775_l("Level").func_150295_c("Sections", Constants.NBT.TAG_COMPOUND);
        int changed = 0;
        for (int index = 0; index < sections.size(); index++) {
            CompoundNBT section = sections.func_150305_b(index);
            if (section.func_150297_b("Palette", Constants.NBT.TAG_LIST)
                    && section.func_150295_c("Palette", Constants.NBT.TAG_COMPOUND).size() == 1
                    && section.func_150297_b("BlockStates", Constants.NBT.TAG_LONG_ARRAY)
                    && section.func_197645_o("BlockStates").length == 0) {
                // 256 longs give 16384 bits, 4 bits for each of a section's 4096 blocks; all zeros
                // point every block at palette entry 0, the only one.
                section.func_197644_a("BlockStates", new long[256]);
                changed++;
            }
        }
        return changed;
    }
}
