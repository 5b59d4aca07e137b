// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.crew.Crew (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.crew;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;

public class Crew {
    private String name;
    private long creationDate;
    private final List<Member> members = new ArrayList<>();

    public Crew() {}

    public Crew(String name, UUID captain, long creationDate) {
        this.name = name;
        this.creationDate = creationDate;
        members.add(new Member(captain, true));
    }

    public String getName() { return name; }
    public long getCreationDate() { return creationDate; }
    public List<Member> getMembers() { return members; }

    public Member getCaptain() {
        for (Member member : members) if (member.captain) return member;
        return null;
    }

    public CompoundNBT write() {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("name", name);
        tag.func_74772_a("creationDate", creationDate);
        ListNBT list = new ListNBT();
        for (Member member : members) {
            CompoundNBT entry = new CompoundNBT();
            entry.func_186854_a("id", member.id);
            entry.func_74757_a("isCaptain", member.captain);
            list.add(entry);
        }
        tag.func_218657_a("members", list);
        return tag;
    }

    public void read(CompoundNBT tag) {
        name = tag.func_74779_i("name");
        creationDate = tag.func_74763_f("creationDate");
        members.clear();
        ListNBT list = tag.func_150295_c("members", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT entry = list.func_150305_b(i);
            members.add(new Member(entry.func_186857_a("id"), entry.func_74767_n("isCaptain")));
        }
    }

    public static class Member {
        private final UUID id;
        private final boolean captain;

        public Member(UUID id, boolean captain) { this.id = id; this.captain = captain; }

        public UUID getUUID() { return id; }
        public boolean isCaptain() { return captain; }
    }
}
