// Stand-in for Minecraft 1.16.5's net.minecraft.util.ActionResultType (outcome of an item use).
package net.minecraft.util;

public enum ActionResultType {
    SUCCESS, CONSUME, PASS, FAIL
}
