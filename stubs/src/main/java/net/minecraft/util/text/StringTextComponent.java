// Stand-in for Minecraft 1.16.5's net.minecraft.util.text.StringTextComponent (literal text).
package net.minecraft.util.text;

public class StringTextComponent extends TextComponent {
    public static final ITextComponent field_240750_d_ = new StringTextComponent("");

    private final String text;

    public StringTextComponent(String text) {
        this.text = text;
    }

    public String func_150265_g() { return text; }
    @Override public String getUnformattedText() { return text; }
    @Override protected TextComponent copyContents() { return new StringTextComponent(text); }
}
