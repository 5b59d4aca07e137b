// Stand-in for Minecraft 1.16.5's net.minecraft.tags.ITag (a named set of things).
package net.minecraft.tags;

public interface ITag<T> {
    boolean contains(T value);
}
