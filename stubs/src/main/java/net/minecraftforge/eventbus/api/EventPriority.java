// Stand-in for Forge 1.16.5's net.minecraftforge.eventbus.api.EventPriority (listeners run from HIGHEST to LOWEST).
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
