// Stand-in for Minecraft 1.16.5's net.minecraft.loot.IRandomRange (a roll count).
package net.minecraft.loot;

import java.util.Random;

public interface IRandomRange {
    int generateInt(Random random);
}
