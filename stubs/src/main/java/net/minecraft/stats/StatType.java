// Stand-in for Minecraft 1.16.5's net.minecraft.stats.StatType (a family of statistics, one per thing).
package net.minecraft.stats;

public class StatType<T> {
    private final String name;

    public StatType(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Stat<T> func_199076_b(T value) {
        return new Stat<>(this, value);
    }
}
