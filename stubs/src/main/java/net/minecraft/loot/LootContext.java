// Stand-in for Minecraft 1.16.5's net.minecraft.loot.LootContext (world, random and parameters of a roll).
package net.minecraft.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.world.server.ServerWorld;

public class LootContext {
    private final ServerWorld world;
    private final Random random;
    private final Map<LootParameter<?>, Object> parameters = new HashMap<>();

    public LootContext(ServerWorld world, Random random) {
        this.world = world;
        this.random = random;
    }

    /** Sets a parameter; returns this. */
    public <T> LootContext with(LootParameter<T> parameter, T value) {
        // Minecraft's LootContext has no such setter; its Builder fixes the parameters and checks
        // them against a parameter set.
        parameters.put(parameter, value);
        return this;
    }

    public ServerWorld func_202879_g() { return world; }
    public Random func_216032_b() { return random; }

    @SuppressWarnings("unchecked")
    public <T> T func_216031_c(LootParameter<T> parameter) {
        return (T) parameters.get(parameter);
    }
}
