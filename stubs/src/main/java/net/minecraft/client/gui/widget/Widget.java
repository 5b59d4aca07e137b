// Stand-in for Minecraft 1.16.5's net.minecraft.client.gui.widget.Widget (called members; draws nothing, takes clicks).
package net.minecraft.client.gui.widget;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;

public abstract class Widget extends AbstractGui implements IGuiEventListener {
    public int field_230690_l_;
    public int field_230691_m_;
    public boolean field_230693_o_ = true;
    final int width;
    final int height;
    private ITextComponent message;

    public Widget(int x, int y, int width, int height, ITextComponent message) {
        this.field_230690_l_ = x;
        this.field_230691_m_ = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public ITextComponent getMessage() {
        return message;
    }

    public void func_238482_a_(ITextComponent message) {
        this.message = message;
    }

    /** Draws nothing; a hovered widget is asked for its tooltip. */
    public void func_230430_a_(MatrixStack pose, int mouseX, int mouseY, float partialTick) {
        if (inBounds(mouseX, mouseY)) {
            func_230443_a_(pose, mouseX, mouseY);
        }
    }

    public void func_230443_a_(MatrixStack pose, int mouseX, int mouseY) {
    }

    protected IFormattableTextComponent func_230442_c_() {
        return message.func_230532_e_();
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return field_230693_o_ && inBounds(mouseX, mouseY);
    }

    private boolean inBounds(double mouseX, double mouseY) {
        return mouseX >= field_230690_l_ && mouseY >= field_230691_m_ && mouseX < field_230690_l_ + width && mouseY < field_230691_m_ + height;
    }

    /** A left click inside an active widget runs onWidgetClick. */
    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        if (button == 0 && isMouseOver(mouseX, mouseY)) {
            // No press sound plays before the handler runs, unlike Minecraft, which plays the
            // button click sound.
            onWidgetClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    protected void onWidgetClick(double mouseX, double mouseY) {
    }
}
