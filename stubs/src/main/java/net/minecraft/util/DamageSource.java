// Stand-in for Minecraft 1.16.5's net.minecraft.util.DamageSource (called members only).
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class DamageSource {
    public static final DamageSource field_76369_e = new DamageSource("drown");
    public static final DamageSource field_76379_h = new DamageSource("fall");
    public static final DamageSource field_76377_j = new DamageSource("outOfWorld");
    public static final DamageSource field_76376_m = new DamageSource("magic");

    private final String type;
    private final Entity trueSource;

    public DamageSource(String type) {
        this(type, null);
    }

    /** A source caused by an entity (its attacker); the fixed sources above have none. */
    public DamageSource(String type, Entity trueSource) {
        this.type = type;
        this.trueSource = trueSource;
    }

    public String getDamageType() { return type; }
    public Entity func_76346_g() { return trueSource; }
    @Override public String toString() { return "DamageSource (" + type + ")"; }
}
