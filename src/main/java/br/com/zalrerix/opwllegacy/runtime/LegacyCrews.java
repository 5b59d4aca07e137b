/*
 * Manages pirate crews stored in the shared runtime data and resolves each player's team as an
 * encoded string: "nativecrew:…" from MineMineNoMi when its rules apply, otherwise "crew:<id>" for
 * a stored crew or "player:<uuid>" for a solo player. Crew records live under the "Crews" section
 * with Name, Captain and a Members compound, and each player's account holds a "Crew" id pointing
 * back at that record. The mutating methods (create, accept, leave, kick, disband) keep both sides
 * of that link in step, mark the data changed and then ask LegacyClaims to reconcile claim
 * ownership.
 */
package br.com.zalrerix.opwllegacy.runtime;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.Constants;

/** Shared crew state and membership invariants. */
public final class LegacyCrews {
    private LegacyCrews() {}

    /**
     * An empty result means the player belongs to no stored crew, and every membership check below
     * relies on that.
     */
    public static String crew(ServerWorld level, UUID player) {
        return LegacyRuntimeData.get(level).player(player).func_74779_i("Crew");
    }

    /**
     * A native MineMineNoMi team takes priority, so a player with one never gets a "crew:" team
     * even if a stale Crew id remains; for example, no native team and no crew gives
     * "player:<uuid>".
     */
    public static String team(ServerWorld level, UUID player) {
        String mmnm = nativeTeam(level, player);
        if (!mmnm.isEmpty()) {
            return mmnm;
        }
        String crew = crew(level, player);
        return crew.isEmpty() ? "player:" + player : "crew:" + crew;
    }

    /**
     * Turns a team string into a readable name by its prefix; a "player:" suffix that is not a
     * valid UUID, or an unknown prefix, falls through and returns the raw team string.
     */
    public static String display(ServerWorld level, String team) {
        if (team.startsWith("nativecrew:")) {
            return MineMineNoMiCompat.nativeCrewDisplay(overworld(level), team);
        }
        if (team.startsWith("crew:")) {
            return LegacyRuntimeData.get(level).section("Crews").func_74775_l(team.substring(5)).func_74779_i("Name");
        }
        if (team.startsWith("player:")) {
            try {
                UUID id = UUID.fromString(team.substring(7));
                String name = LegacyRuntimeData.get(level).player(id).func_74779_i("Name");
                // A player with no stored Name is shown by UUID instead of a blank.
                return name.isEmpty() ? id.toString() : name;
            } catch (IllegalArgumentException ignored) {
            }
        }
        return team;
    }

    /**
     * The empty-id check stops a crewless player from matching a crew record; captaincy is a
     * string comparison against the stored Captain UUID.
     */
    public static boolean captain(ServerPlayerEntity player) {
        String id = crew(player.func_71121_q(), player.func_110124_au());
        return !id.isEmpty() && record(player.func_71121_q(), id).func_74779_i("Captain")
                .equals(player.func_110124_au().toString());
    }

    /**
     * Returns the member UUIDs for any team encoding; a "player:" team yields just that player,
     * and keys in Members that do not parse as UUIDs are skipped rather than failing the whole
     * list.
     */
    public static List<UUID> members(ServerWorld level, String team) {
        if (team.startsWith("nativecrew:")) {
            return MineMineNoMiCompat.nativeCrewMembers(overworld(level), team);
        }
        List<UUID> result = new ArrayList<UUID>();
        if (team.startsWith("player:")) {
            try {
                result.add(UUID.fromString(team.substring(7)));
            } catch (IllegalArgumentException ignored) {
            }
        } else if (team.startsWith("crew:")) {
            CompoundNBT members = record(level, team.substring(5)).func_74775_l("Members");
            for (String id : members.func_150296_c()) {
                try {
                    result.add(UUID.fromString(id));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * A "player:" team counts as existing whenever its suffix parses, whether or not that player
     * has stored data; native crews count as existing whenever the compat layer is unavailable.
     */
    public static boolean exists(ServerWorld level, String team) {
        if (team.startsWith("nativecrew:")) {
            return !MineMineNoMiCompat.available() || !members(level, team).isEmpty();
        }
        if (team.startsWith("crew:")) {
            return LegacyRuntimeData.get(level).section("Crews").func_150297_b(team.substring(5), Constants.NBT.TAG_COMPOUND);
        }
        if (team.startsWith("player:")) {
            try {
                UUID.fromString(team.substring(7));
                return true;
            } catch (IllegalArgumentException ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * Refuses players already in a stored or native crew and names outside 3 to 32 letters,
     * digits, spaces, underscores or hyphens; for example "Red Force" passes while "ab" and "x!y"
     * fail.
     */
    public static boolean create(ServerPlayerEntity player, String name) {
        if (!crew(player.func_71121_q(), player.func_110124_au()).isEmpty()
                || !nativeTeam(player.func_71121_q(), player.func_110124_au()).isEmpty()
                || !name.matches("[\\p{L}\\p{N} _-]{3,32}")) {
            return false;
        }
        LegacyRuntimeData data = LegacyRuntimeData.get(player.func_71121_q());
        // Names must be unique ignoring case, so "Red Force" blocks a later "red force".
        for (String id : data.section("Crews").func_150296_c()) {
            if (record(player.func_71121_q(), id).func_74779_i("Name").equalsIgnoreCase(name)) {
                return false;
            }
        }
        // The crew id is a fresh random UUID, so the display name can change without breaking the
        // links stored in accounts and claims.
        String id = UUID.randomUUID().toString();
        CompoundNBT crew = new CompoundNBT();
        crew.func_74778_a("Name", name);
        crew.func_74778_a("Captain", player.func_110124_au().toString());
        CompoundNBT members = new CompoundNBT();
        // The founder is written both as captain and as a member, keeping members() and captain()
        // consistent from the start.
        members.func_74757_a(player.func_110124_au().toString(), true);
        crew.func_218657_a("Members", members);
        data.section("Crews").func_218657_a(id, crew);
        data.player(player.func_110124_au()).func_74778_a("Crew", id);
        data.changed();
        // Claims are reconciled only after the data is marked changed, because claim ownership
        // depends on the new membership.
        LegacyClaims.reconcile(player.func_71121_q());
        return true;
    }

    /**
     * Only a captain may invite, and only a player who is crewless both here and natively, in a
     * world where the legacy runtime is active.
     */
    public static boolean invite(ServerPlayerEntity captain, ServerPlayerEntity target) {
        if (!captain(captain)
                || !crew(target.func_71121_q(), target.func_110124_au()).isEmpty()
                || !nativeTeam(target.func_71121_q(), target.func_110124_au()).isEmpty()
                || !LegacyRuntimeEvents.isWorld(target.func_71121_q())) {
            return false;
        }
        LegacyRuntimeData data = LegacyRuntimeData.get(captain.func_71121_q());
        CompoundNBT account = data.player(target.func_110124_au());
        // One pending invitation per player: a later invite overwrites the earlier crew id and
        // deadline.
        account.func_74778_a("Invitation", crew(captain.func_71121_q(), captain.func_110124_au()));
        // The invitation expires 120000 ms, two minutes, after it is issued.
        account.func_74772_a("InvitationUntil", System.currentTimeMillis() + 120000L);
        data.changed();
        return true;
    }

    public static boolean accept(ServerPlayerEntity player) {
        LegacyRuntimeData data = LegacyRuntimeData.get(player.func_71121_q());
        CompoundNBT account = data.player(player.func_110124_au());
        String id = account.func_74779_i("Invitation");
        // A missing InvitationUntil reads as 0 and so counts as expired; the crew must also still
        // exist, since it may have been disbanded after the invite was sent.
        if (!crew(player.func_71121_q(), player.func_110124_au()).isEmpty()
                || !nativeTeam(player.func_71121_q(), player.func_110124_au()).isEmpty()
                || id.isEmpty() || account.func_74763_f("InvitationUntil") < System.currentTimeMillis()
                || !data.section("Crews").func_150297_b(id, Constants.NBT.TAG_COMPOUND)) {
            return false;
        }
        // Adds the player to the crew's Members and sets the back-link, then clears the invitation
        // so it cannot be accepted twice.
        record(player.func_71121_q(), id).func_74775_l("Members").func_74757_a(player.func_110124_au().toString(), true);
        account.func_74778_a("Crew", id);
        account.func_82580_o("Invitation");
        account.func_82580_o("InvitationUntil");
        data.changed();
        LegacyClaims.reconcile(player.func_71121_q());
        return true;
    }

    /**
     * Captains cannot leave; they must transfer captaincy or disband, so a crew is never left
     * without its captain among the members.
     */
    public static boolean leave(ServerPlayerEntity player) {
        String id = crew(player.func_71121_q(), player.func_110124_au());
        if (id.isEmpty() || captain(player)) {
            return false;
        }
        remove(player.func_71121_q(), id, player.func_110124_au());
        return true;
    }

    /**
     * The captain cannot kick themselves, and the target must hold the same crew id in their
     * account.
     */
    public static boolean kick(ServerPlayerEntity player, UUID target) {
        String id = crew(player.func_71121_q(), player.func_110124_au());
        if (!captain(player) || target.equals(player.func_110124_au())
                || !id.equals(crew(player.func_71121_q(), target))) {
            return false;
        }
        remove(player.func_71121_q(), id, target);
        return true;
    }

    /**
     * Target equal to the current captain passes the checks and rewrites the same value; claims
     * need no reconcile because the crew id does not change.
     */
    public static boolean transfer(ServerPlayerEntity player, UUID target) {
        String id = crew(player.func_71121_q(), player.func_110124_au());
        if (!captain(player) || !id.equals(crew(player.func_71121_q(), target))) {
            return false;
        }
        record(player.func_71121_q(), id).func_74778_a("Captain", target.toString());
        LegacyRuntimeData.get(player.func_71121_q()).changed();
        return true;
    }

    /**
     * Clears every member's back-link, deletes the record, then releases any island whose owner
     * was this crew by setting its owner to an empty string.
     */
    public static boolean disband(ServerPlayerEntity player) {
        if (!captain(player)) {
            return false;
        }
        LegacyRuntimeData data = LegacyRuntimeData.get(player.func_71121_q());
        String id = crew(player.func_71121_q(), player.func_110124_au());
        for (UUID member : members(player.func_71121_q(), "crew:" + id)) {
            data.player(member).func_82580_o("Crew");
        }
        data.section("Crews").func_82580_o(id);
        // Claims are walked after the record is removed, but the owner match only compares
        // strings, so the order does not affect which islands are released.
        for (String island : data.section("Claims").func_150296_c()) {
            if (LegacyClaims.owner(player.func_71121_q(), island).equals("crew:" + id)) {
                LegacyClaims.adminOwner(player.func_71121_q(), island, "");
            }
        }
        data.changed();
        LegacyClaims.reconcile(player.func_71121_q());
        return true;
    }

    /**
     * Removes both sides of one membership link, then marks the data changed and reconciles
     * claims, as create and accept do.
     */
    private static void remove(ServerWorld level, String crew, UUID member) {
        LegacyRuntimeData data = LegacyRuntimeData.get(level);
        record(level, crew).func_74775_l("Members").func_82580_o(member.toString());
        data.player(member).func_82580_o("Crew");
        data.changed();
        LegacyClaims.reconcile(level);
    }

    private static CompoundNBT record(ServerWorld level, String id) {
        return LegacyRuntimeData.get(level).section("Crews").func_74775_l(id);
    }

    /**
     * Native crew data is always read from the overworld, whatever dimension the caller is in.
     */
    private static ServerWorld overworld(ServerWorld level) {
        return level.func_73046_m().func_71218_a(World.field_234918_g_);
    }

    /**
     * Native teams only count when MineMineNoMi is loaded, the overworld runs the legacy runtime
     * and the level's options enable MineMineNoMi rules; otherwise the empty string sends callers
     * to stored crews.
     */
    private static String nativeTeam(ServerWorld level, UUID player) {
        return MineMineNoMiCompat.available()
                && LegacyRuntimeEvents.isWorld(overworld(level))
                && WorldOptions.forLevel(level).mmnmRules()
                ? MineMineNoMiCompat.nativeCrewTeam(overworld(level), player)
                : "";
    }
}
