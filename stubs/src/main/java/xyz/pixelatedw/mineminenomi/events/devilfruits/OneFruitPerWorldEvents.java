// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.events.devilfruits.OneFruitPerWorldEvents (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.events.devilfruits;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import xyz.pixelatedw.mineminenomi.api.OneFruitEntry;
import xyz.pixelatedw.mineminenomi.config.CommonConfig;
import xyz.pixelatedw.mineminenomi.data.world.OFPWWorldData;

public class OneFruitPerWorldEvents {
    // A fruit whose owner has been away longer than the inactivity limit is released; 0 disables it.
    public static void onEntityJoinWorld(PlayerEvent.PlayerLoggedInEvent event) {
        PlayerEntity player = event.getPlayer();
        if (CommonConfig.INSTANCE.getDaysForInactivity() <= 0) return;
        long limit = CommonConfig.INSTANCE.getDaysForInactivity() * 86_400_000L;
        OFPWWorldData data = OFPWWorldData.get();
        for (OneFruitEntry entry : new java.util.ArrayList<>(data.getOneFruitEntries())) {
            if (System.currentTimeMillis() - entry.getLastUpdate().getTime() > limit
                    && !entry.getOwner().map(player.func_110124_au()::equals).orElse(false)) {
                data.lostOneFruit(entry.getKey(), null, "inactivity");
            }
        }
    }
}
