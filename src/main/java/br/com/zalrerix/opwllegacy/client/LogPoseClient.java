/*
 * Client-side handlers that open, update or close the Log Pose screen from a LogPoseSnapshot, each
 * gated by hasHeldLogPose. open reuses a LogPoseScreen that is already showing instead of stacking
 * a new one; refresh acts only on an open LogPoseScreen and closes it once the snapshot is not a
 * One Piece world or the player stops holding a Log Pose.
 */
package br.com.zalrerix.opwllegacy.client;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.item.LogPoseItem;
import br.com.zalrerix.opwllegacy.logpose.LogPoseSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class LogPoseClient {
    private LogPoseClient() {
    }

    public static void open(LogPoseSnapshot snapshot) {
        Minecraft minecraft = Minecraft.func_71410_x();
        // When either check fails the snapshot is dropped and no screen opens.
        if (snapshot.onePieceWorld() && hasHeldLogPose()) {
            if (minecraft.field_71462_r instanceof LogPoseScreen) {
                ((LogPoseScreen) minecraft.field_71462_r).updateSnapshot(snapshot);
            } else {
                minecraft.func_147108_a(new LogPoseScreen(snapshot));
            }
        }
    }

    public static void refresh(LogPoseSnapshot snapshot) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (!(minecraft.field_71462_r instanceof LogPoseScreen)) {
            return;
        }
        LogPoseScreen screen = (LogPoseScreen) minecraft.field_71462_r;
        if (snapshot.onePieceWorld() && hasHeldLogPose()) {
            screen.updateSnapshot(snapshot);
        } else {
            // Closes the screen instead of showing stale data.
            screen.func_231175_as__();
        }
    }

    /**
     * True only for a living player in a navigation dimension holding a Log Pose in either the
     * main hand or the off hand.
     */
    public static boolean hasHeldLogPose() {
        Minecraft minecraft = Minecraft.func_71410_x();
        return minecraft.field_71439_g != null
                && minecraft.field_71439_g.func_70089_S()
                && minecraft.field_71441_e != null
                && LogPoseItem.isNavigationDimension(minecraft.field_71441_e)
                && (minecraft.field_71439_g.func_184614_ca().func_77973_b() == OnePieceWorldLikeLegacy.LOG_POSE.get()
                || minecraft.field_71439_g.func_184592_cb().func_77973_b() == OnePieceWorldLikeLegacy.LOG_POSE.get());
    }
}
