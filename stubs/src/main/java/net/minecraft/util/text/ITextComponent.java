// Stand-in for Minecraft 1.16.5's net.minecraft.util.text.ITextComponent (called members only).
package net.minecraft.util.text;

import java.util.List;

import net.minecraft.util.IReorderingProcessor;

public interface ITextComponent {
    /** This component's own text, without siblings. */
    String getUnformattedText();

    List<ITextComponent> getSiblings();

    /** Formats applied to this component (kept, not drawn). */
    List<TextFormatting> getFormats();

    /** Plain text of this component followed by its siblings'. */
    default String getString() {
        StringBuilder b = new StringBuilder(getUnformattedText());
        for (ITextComponent sibling : getSiblings()) b.append(sibling.getString());
        return b.toString();
    }

    /** A deep copy that can be changed. */
    IFormattableTextComponent func_230532_e_();

    default IReorderingProcessor func_241878_f() {
        return IReorderingProcessor.of(getString());
    }
}
