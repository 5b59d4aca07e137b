// Stand-in for Minecraft 1.16.5's net.minecraft.potion.EffectInstance (an effect with duration and level).
package net.minecraft.potion;

public class EffectInstance {
    private final Effect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    public EffectInstance(Effect effect, int duration, int amplifier, boolean ambient, boolean particles) {
        this(effect, duration, amplifier, ambient, particles, particles);
    }

    public EffectInstance(Effect effect, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public Effect func_188419_a() { return effect; }
    public int func_76459_b() { return duration; }
    public int func_76458_c() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean doesShowParticles() { return particles; }
    public boolean isShowIcon() { return icon; }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        // Only counts down; Minecraft's tick takes the entity and applies the effect to it while
        // counting.
        return --duration > 0;
    }

    @Override
    public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
