// Stand-in for Minecraft 1.16.5's net.minecraft.stats.Stat (one counted statistic).
package net.minecraft.stats;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    public Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() { return type; }
    public T getValue() { return value; }

    @Override public boolean equals(Object o) { return o instanceof Stat && ((Stat<?>) o).type == type && ((Stat<?>) o).value == value; }
    @Override public int hashCode() { return System.identityHashCode(type) * 31 + System.identityHashCode(value); }
    @Override public String toString() { return type.getName() + ":" + value; }
}
