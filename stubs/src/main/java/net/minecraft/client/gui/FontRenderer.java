// Stand-in for Minecraft 1.16.5's net.minecraft.client.gui.FontRenderer (called members only; every character 6 px wide, draws nothing).
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.text.ITextComponent;

public class FontRenderer {
    private static final int CHAR_WIDTH = 6;

    public int func_78256_a(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public String func_238412_a_(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }

    public int func_238414_a_(ITextComponent text) {
        return func_78256_a(text.getString());
    }

    public int func_243245_a(IReorderingProcessor line) {
        return func_78256_a(line.getText());
    }

    /** Wraps at spaces (and at line breaks) so no line is wider than maxWidth unless one word is. */
    public List<IReorderingProcessor> func_238425_b_(ITextComponent text, int maxWidth) {
        List<IReorderingProcessor> lines = new ArrayList<>();
        // Every character counts as 6 px, unlike vanilla's per-glyph widths. A word longer than a
        // line stays whole on its own line, while vanilla's splitter breaks it. For example, a
        // maxWidth of 30 gives 5 characters per line, so a 7-letter word yields one 42 px line.
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(IReorderingProcessor.of(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(IReorderingProcessor.of(line.toString()));
        }
        return lines;
    }

    public int func_238405_a_(MatrixStack pose, String text, float x, float y, int color) {
        return (int) x + func_78256_a(text);
    }

    public int func_238421_b_(MatrixStack pose, String text, float x, float y, int color) {
        return (int) x + func_78256_a(text);
    }

    public int func_243246_a(MatrixStack pose, ITextComponent text, float x, float y, int color) {
        return (int) x + func_238414_a_(text);
    }

    public int func_243248_b(MatrixStack pose, ITextComponent text, float x, float y, int color) {
        return (int) x + func_238414_a_(text);
    }

    public int func_238407_a_(MatrixStack pose, IReorderingProcessor text, float x, float y, int color) {
        return (int) x + func_243245_a(text);
    }

    public int func_238422_b_(MatrixStack pose, IReorderingProcessor text, float x, float y, int color) {
        return (int) x + func_243245_a(text);
    }
}
