// Stand-in for Minecraft 1.16.5's net.minecraft.world.server.TicketType (called members only).
package net.minecraft.world.server;

import java.util.Comparator;

/** The kind of a chunk ticket: a name, an ordering of its values and a lifespan in ticks. */
public final class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    private final long lifespan;

    private TicketType(String name, Comparator<T> comparator, long lifespan) {
        this.name = name;
        this.comparator = comparator;
        this.lifespan = lifespan;
    }

    public static <T> TicketType<T> func_223183_a(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, comparator, lifespan);
    }

    public Comparator<T> comparator() { return comparator; }

    public long lifespan() { return lifespan; }

    @Override
    public String toString() { return name; }
}
