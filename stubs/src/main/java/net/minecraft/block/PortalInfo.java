// Stand-in for Minecraft 1.16.5's net.minecraft.block.PortalInfo (where a travelling entity arrives).
package net.minecraft.block;

import net.minecraft.util.math.vector.Vector3d;

public class PortalInfo {
    public final Vector3d field_222505_a;
    public final Vector3d field_222506_b;
    public final float field_222507_c;
    public final float field_222508_d;

    public PortalInfo(Vector3d pos, Vector3d motion, float yaw, float pitch) {
        this.field_222505_a = pos;
        this.field_222506_b = motion;
        this.field_222507_c = yaw;
        this.field_222508_d = pitch;
    }
}
