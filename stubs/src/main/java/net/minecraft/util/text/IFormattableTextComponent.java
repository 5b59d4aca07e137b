// Stand-in for Minecraft 1.16.5's net.minecraft.util.text.IFormattableTextComponent (called members only).
package net.minecraft.util.text;

public interface IFormattableTextComponent extends ITextComponent {
    /** Appends a sibling; returns this. */
    IFormattableTextComponent func_230529_a_(ITextComponent sibling);

    default IFormattableTextComponent func_240702_b_(String text) {
        return func_230529_a_(new StringTextComponent(text));
    }

    /** Adds a format (recorded, no effect on the text); returns this. */
    IFormattableTextComponent func_240699_a_(TextFormatting format);
}
