/*
 * Client-only setup that, on the client setup event, attaches an options screen to the "one_piece"
 * world type and registers an "angle" model property for the Log Pose. The angle function reads
 * the stored target position, dimension and wrap settings from the stack through LogPoseItem, and
 * turns the horizontal offset into a fraction of a turn relative to the holder's yaw.
 */
package br.com.zalrerix.opwllegacy.client;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.item.LogPoseItem;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceChunkGenerator;

import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.LivingEntity;
import net.minecraft.item.ItemModelsProperties;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.MathHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ForgeWorldTypeScreens;
import net.minecraftforge.common.world.ForgeWorldType;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = OnePieceWorldLikeLegacy.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LegacyClientSetup {
    private LegacyClientSetup() {
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            ForgeWorldType type = ForgeRegistries.WORLD_TYPES.getValue(new ResourceLocation(OnePieceWorldLikeLegacy.MOD_ID, "one_piece"));
            // Fails loudly when the mod class has not registered the world type under the same id.
            if (type == null) {
                throw new IllegalStateException("Legacy One Piece world type is not registered");
            }
            // For any generator other than OnePieceChunkGenerator the factory hands back the
            // parent screen, so customizing simply stays where it was.
            ForgeWorldTypeScreens.registerFactory(type, (parent, settings) -> {
                if (!(settings.func_236225_f_() instanceof OnePieceChunkGenerator)) {
                    return parent;
                }
                return new OnePieceWorldOptionsScreen(parent, ((OnePieceChunkGenerator) settings.func_236225_f_()).worldOptions());
            });
            ItemModelsProperties.func_239418_a_(OnePieceWorldLikeLegacy.LOG_POSE.get(), new ResourceLocation("angle"), LegacyClientSetup::angle);
        });
    }

    /**
     * Returns a value in [0, 1) for model overrides; 0 whenever there is no world or holder, the
     * dimension is not a navigation one, the stack has no target, or the target lies in another
     * dimension.
     */
    private static float angle(ItemStack stack, ClientWorld world, LivingEntity entity) {
        if (world == null || entity == null || !LogPoseItem.isNavigationDimension(world) || !LogPoseItem.hasNavigationTarget(stack) || !world.func_234923_W_().func_240901_a_().toString().equals(LogPoseItem.targetDimension(stack))) {
            return 0.0F;
        }

        double dx = LogPoseItem.targetX(stack) - entity.func_226277_ct_();
        double dz = LogPoseItem.targetZ(stack) - entity.func_226281_cx_();
        if (LogPoseItem.targetBorderWrapping(stack)) {
            // Take the shortest offset across the wrapping world edges
            double width = LogPoseItem.targetWorldRadius(stack) * 2.0;
            double height = LogPoseItem.targetWorldHalfHeight(stack) * 2.0;
            // Example: radius 1000 gives width 2000; dx 1500 yields floor((1500 + 1000) / 2000) =
            // 1, so dx becomes -500.
            dx -= Math.floor((dx + width / 2.0) / width) * width;
            dz -= Math.floor((dz + height / 2.0) / height) * height;
        }
        // atan2 yields radians in (-π, π]; dividing by 2π turns that into a fraction of a turn.
        double targetAngle = Math.atan2(dz, dx) / (Math.PI * 2.0);
        double yaw = MathHelper.func_191273_b(entity.field_70177_z / 360.0, 1.0);
        // The 0.25 aligns yaw 0 (facing +Z) with atan2's zero on +X. Facing +Z with the target
        // straight ahead gives targetAngle 0.25 and 0.5 - (0 - 0.25 - 0.25) = 1.0, which wraps to
        // 0.
        return MathHelper.func_188207_b((float) (0.5 - (yaw - 0.25 - targetAngle)), 1.0F);
    }
}
