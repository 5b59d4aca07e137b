// Stand-in for Minecraft 1.16.5's net.minecraft.util.text.TextComponent (common base of components).
package net.minecraft.util.text;

import java.util.ArrayList;
import java.util.List;

public abstract class TextComponent implements IFormattableTextComponent {
    protected final List<ITextComponent> siblings = new ArrayList<>();
    protected final List<TextFormatting> formats = new ArrayList<>();

    @Override public List<ITextComponent> getSiblings() { return siblings; }
    @Override public List<TextFormatting> getFormats() { return formats; }

    @Override
    public IFormattableTextComponent func_230529_a_(ITextComponent sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public IFormattableTextComponent func_240699_a_(TextFormatting format) {
        formats.add(format);
        return this;
    }

    /** A copy of this component alone, without siblings or formats. */
    protected abstract TextComponent copyContents();

    @Override
    public IFormattableTextComponent func_230532_e_() {
        TextComponent copy = copyContents();
        for (ITextComponent sibling : siblings) copy.siblings.add(sibling.func_230532_e_());
        copy.formats.addAll(formats);
        return copy;
    }

    /**
     * Returns the plain text here, whereas Minecraft's toString prints a debug form that lists the
     * style and siblings.
     */
    @Override public String toString() { return getString(); }
}
