// Stand-in for Minecraft 1.16.5's net.minecraft.client.gui.DialogTexts (called members only).
package net.minecraft.client.gui;

import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

public class DialogTexts {
    /**
     * Fixed English literals; vanilla uses translation keys resolved in the client's language.
     */
    public static final ITextComponent field_240630_a_ = new StringTextComponent("ON");
    public static final ITextComponent field_240631_b_ = new StringTextComponent("OFF");
    public static final ITextComponent field_240632_c_ = new StringTextComponent("Done");
    public static final ITextComponent field_240633_d_ = new StringTextComponent("Cancel");
}
