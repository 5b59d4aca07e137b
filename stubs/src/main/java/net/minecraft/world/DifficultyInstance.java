// Stand-in for Minecraft 1.16.5's net.minecraft.world.DifficultyInstance (reached through IWorld.func_175649_E).
package net.minecraft.world;

/** The local difficulty at a place: here only the world difficulty. */
public class DifficultyInstance {
    private final Difficulty difficulty;

    public DifficultyInstance(Difficulty difficulty) { this.difficulty = difficulty; }

    public Difficulty difficulty() { return difficulty; }
}
