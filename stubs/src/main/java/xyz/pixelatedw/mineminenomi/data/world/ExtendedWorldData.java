// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.world.ExtendedWorldData (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.world.IWorld;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;

/**
 * Holds the crew list in the overworld's saved data, finds crews by member or captain UUID, and
 * rebuilds or writes the list as an NBT list under crews.
 */
public class ExtendedWorldData extends WorldSavedData {
    private final List<Crew> crews = new ArrayList<>();

    public ExtendedWorldData() { super("mineminenomi_extended"); }

    // Kept in the overworld's saved data, whatever level is asked.
    public static ExtendedWorldData get(IWorld world) {
        ServerWorld overworld = ((ServerWorld) world).func_73046_m().func_71218_a(World.field_234918_g_);
        return overworld.func_217481_x().func_215752_a(ExtendedWorldData::new, "mineminenomi_extended");
    }

    public List<Crew> getCrews() { return crews; }

    public void addCrew(Crew crew) {
        crews.add(crew);
        func_76185_a();
    }

    public Crew getCrewWithMember(UUID id) {
        for (Crew crew : crews)
            for (Crew.Member member : crew.getMembers()) if (member.getUUID().equals(id)) return crew;
        return null;
    }

    public Crew getCrewWithCaptain(UUID id) {
        for (Crew crew : crews)
            if (crew.getCaptain() != null && crew.getCaptain().getUUID().equals(id)) return crew;
        return null;
    }

    public void func_76184_a(CompoundNBT tag) {
        crews.clear();
        ListNBT list = tag.func_150295_c("crews", 10);
        for (int i = 0; i < list.size(); i++) {
            Crew crew = new Crew();
            crew.read(list.func_150305_b(i));
            crews.add(crew);
        }
    }

    public CompoundNBT func_189551_b(CompoundNBT tag) {
        ListNBT list = new ListNBT();
        for (Crew crew : crews) list.add(crew.write());
        tag.func_218657_a("crews", list);
        return tag;
    }
}
