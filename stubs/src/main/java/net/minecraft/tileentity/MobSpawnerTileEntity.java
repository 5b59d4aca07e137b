// Stand-in for Minecraft 1.16.5's net.minecraft.tileentity.MobSpawnerTileEntity (spawner data kept and saved).
package net.minecraft.tileentity;

import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;

public class MobSpawnerTileEntity extends TileEntity {
    private final SpawnerLogic logic = new SpawnerLogic();

    public MobSpawnerTileEntity() {
        super("minecraft:mob_spawner");
    }

    public SpawnerLogic func_145881_a() { return logic; }

    @Override
    public CompoundNBT func_189515_b(CompoundNBT tag) {
        super.func_189515_b(tag);
        return logic.func_189530_b(tag);
    }

    @Override
    public void read(BlockState state, CompoundNBT tag) {
        super.read(state, tag);
        logic.func_98270_a(tag);
    }

    /** The spawner's settings: what it spawns (SpawnData, SpawnPotentials) and its timing and ranges. */
    public static class SpawnerLogic {
        private CompoundNBT spawnData = new CompoundNBT();
        private ListNBT potentials = new ListNBT();
        private short delay = 20, minDelay = 200, maxDelay = 800, count = 4, maxNearby = 6, playerRange = 16, range = 4;

        public SpawnerLogic() {
            spawnData.func_74778_a("id", "minecraft:pig");
        }

        public CompoundNBT getSpawnData() { return spawnData; }

        /** Writes into the tag and returns it; SpawnPotentials holds SpawnData with weight 1 when empty. */
        public CompoundNBT func_189530_b(CompoundNBT tag) {
            tag.putShort("Delay", delay);
            tag.putShort("MinSpawnDelay", minDelay);
            tag.putShort("MaxSpawnDelay", maxDelay);
            tag.putShort("SpawnCount", count);
            tag.putShort("MaxNearbyEntities", maxNearby);
            tag.putShort("RequiredPlayerRange", playerRange);
            tag.putShort("SpawnRange", range);
            tag.func_218657_a("SpawnData", spawnData.func_74737_b());
            ListNBT list = potentials.func_74737_b();
            if (list.isEmpty()) {
                CompoundNBT entry = new CompoundNBT();
                entry.func_218657_a("Entity", spawnData.func_74737_b());
                entry.func_74768_a("Weight", 1);
                list.add(entry);
            }
            tag.func_218657_a("SpawnPotentials", list);
            return tag;
        }

        public void func_98270_a(CompoundNBT tag) {
            // A missing Delay keeps the current delay in this stub, whereas Minecraft reads it
            // unconditionally and so sets 0 when the key is absent.
            if (tag.func_150297_b("Delay", 99)) delay = (short) tag.func_74762_e("Delay");
            if (tag.func_150297_b("MinSpawnDelay", 99)) minDelay = (short) tag.func_74762_e("MinSpawnDelay");
            if (tag.func_150297_b("MaxSpawnDelay", 99)) maxDelay = (short) tag.func_74762_e("MaxSpawnDelay");
            if (tag.func_150297_b("SpawnCount", 99)) count = (short) tag.func_74762_e("SpawnCount");
            if (tag.func_150297_b("MaxNearbyEntities", 99)) maxNearby = (short) tag.func_74762_e("MaxNearbyEntities");
            if (tag.func_150297_b("RequiredPlayerRange", 99)) playerRange = (short) tag.func_74762_e("RequiredPlayerRange");
            if (tag.func_150297_b("SpawnRange", 99)) range = (short) tag.func_74762_e("SpawnRange");
            potentials = tag.func_150295_c("SpawnPotentials", 10).func_74737_b();
            if (tag.func_150297_b("SpawnData", 10)) {
                spawnData = tag.func_74775_l("SpawnData").func_74737_b();
            } else if (!potentials.isEmpty()) {
                // The first potential becomes SpawnData in this stub, while Minecraft picks one of
                // the potentials at random by weight.
                spawnData = potentials.func_150305_b(0).func_74775_l("Entity").func_74737_b();
            }
        }
    }
}
