// Stand-in for Minecraft 1.16.5's net.minecraft.util.IReorderingProcessor (a line of text ready to draw).
package net.minecraft.util;

public interface IReorderingProcessor {
    /** The plain text of the line. */
    String getText();

    static IReorderingProcessor of(String text) {
        return () -> text;
    }
}
