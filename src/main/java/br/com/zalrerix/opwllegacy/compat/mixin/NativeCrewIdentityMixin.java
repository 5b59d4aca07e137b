/*
 * Adds an identity string to the native Crew class. The string is created lazily by
 * opwllegacy$crewIdentity, written into the tag returned by write, and restored at the tail of
 * read. The changed flag records when an id was created or derived instead of loaded, and
 * opwllegacy$consumeIdentityChange reports the flag and clears it, so each change is reported
 * once.
 */
package br.com.zalrerix.opwllegacy.compat.mixin;

import br.com.zalrerix.opwllegacy.compat.NativeCrewIdentity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraftforge.common.util.Constants;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Give every native crew a persistent identity stored in its NBT.
 */
@Pseudo
@Mixin(targets = "xyz.pixelatedw.mineminenomi.api.crew.Crew", remap = false)
public abstract class NativeCrewIdentityMixin implements NativeCrewIdentity {

    @Unique private String opwllegacy$crewId;
    @Unique private boolean opwllegacy$identityChanged;

    @Override
    public String opwllegacy$crewIdentity() {
        // A crew that was never read from NBT gets a random UUID on first request, and the flag
        // marks that id as new.
        if (opwllegacy$crewId == null) {
            opwllegacy$crewId = UUID.randomUUID().toString();
            opwllegacy$identityChanged = true;
        }
        return opwllegacy$crewId;
    }

    @Override
    public boolean opwllegacy$consumeIdentityChange() {
        // Read-and-reset: a second call returns false until another id is created or derived.
        boolean changed = opwllegacy$identityChanged;
        opwllegacy$identityChanged = false;
        return changed;
    }

    @Inject(method = "write", at = @At("RETURN"), remap = false, require = 1)
    private void opwllegacy$writeIdentity(CallbackInfoReturnable<CompoundNBT> callback) {
        // Calling the getter here means that writing a crew with no id yet also creates an id and
        // flags it.
        callback.getReturnValue().func_74778_a("OpwlLegacyCrewId", opwllegacy$crewIdentity());
    }

    @Inject(method = "read", at = @At("TAIL"), remap = false, require = 1)
    private void opwllegacy$readIdentity(CompoundNBT tag, CallbackInfo callback) {
        try {
            // Parsing the stored value and printing it again keeps only well-formed UUID strings.
            // A value that is not a valid UUID throws IllegalArgumentException and falls through
            // to the derived id.
            opwllegacy$crewId = UUID.fromString(tag.func_74779_i("OpwlLegacyCrewId")).toString();
            opwllegacy$identityChanged = false;
        } catch (IllegalArgumentException ex) {
            // No stored id: derive a stable one from the captain (or name) and creation date.
            String captain = "";
            // The first member marked isCaptain that has a stored id wins; the break skips any
            // later captains.
            ListNBT members = tag.func_150295_c("members", Constants.NBT.TAG_COMPOUND);
            for (int i = 0; i < members.size(); i++) {
                CompoundNBT member = members.func_150305_b(i);
                if (member.func_74767_n("isCaptain") && member.func_186855_b("id")) {
                    captain = member.func_186857_a("id").toString();
                    break;
                }
            }
            if (captain.isEmpty()) {
                captain = tag.func_74779_i("name");
            }
            // nameUUIDFromBytes builds a name-based UUID, so the same captain and creationDate
            // always give the same id. For example, a captain id C with creationDate 5 hashes the
            // text opwllegacy:nativecrew:C@5.
            opwllegacy$crewId = UUID.nameUUIDFromBytes(("opwllegacy:nativecrew:"
                    + captain + "@" + tag.func_74763_f("creationDate"))
                    .getBytes(StandardCharsets.UTF_8)).toString();
            opwllegacy$identityChanged = true;
        }
    }
}
