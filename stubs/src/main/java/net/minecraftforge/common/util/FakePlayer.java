// Stand-in for Forge 1.16.5's net.minecraftforge.common.util.FakePlayer (a server player no client drives).
package net.minecraftforge.common.util;

import net.minecraft.entity.player.PlayerProfile;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.world.server.ServerWorld;

public class FakePlayer extends ServerPlayerEntity {
    public FakePlayer(ServerWorld world, PlayerProfile profile) {
        super(world.func_73046_m(), world, profile);
    }
}
