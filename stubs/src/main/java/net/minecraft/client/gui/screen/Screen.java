// Stand-in for Minecraft 1.16.5's net.minecraft.client.gui.screen.Screen (called members; draws nothing, routes input).
package net.minecraft.client.gui.screen;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.text.ITextComponent;

public abstract class Screen extends AbstractGui implements IGuiEventListener {
    public final ITextComponent field_230704_d_;
    public final List<IGuiEventListener> field_230705_e_ = new ArrayList<>();
    public final List<Widget> field_230710_m_ = new ArrayList<>();
    public Minecraft field_230706_i_;
    public FontRenderer field_230712_o_;
    public int field_230708_k_;
    public int field_230709_l_;
    private IGuiEventListener focused;

    protected Screen(ITextComponent title) {
        this.field_230704_d_ = title;
    }

    /** Opening or resizing: sets size and font, drops all widgets, then builds them again. */
    public void init(Minecraft minecraft, int width, int height) {
        this.field_230706_i_ = minecraft;
        this.field_230712_o_ = minecraft.field_71466_p;
        this.field_230708_k_ = width;
        this.field_230709_l_ = height;
        this.field_230710_m_.clear();
        this.field_230705_e_.clear();
        this.focused = null;
        func_231160_c_();
    }

    protected void func_231160_c_() {
    }

    public void func_231152_a_(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    public void func_231023_e_() {
    }

    public void func_231175_as__() {
        field_230706_i_.func_147108_a(null);
    }

    public boolean func_231177_au__() {
        return true;
    }

    public void func_230430_a_(MatrixStack pose, int mouseX, int mouseY, float partialTick) {
        for (Widget widget : new ArrayList<>(field_230710_m_)) {
            widget.func_230430_a_(pose, mouseX, mouseY, partialTick);
        }
    }

    /**
     * In this stub no background is drawn, unlike Minecraft, which darkens the screen in a world
     * and draws the dirt background otherwise.
     */
    public void func_230446_a_(MatrixStack pose) {
    }

    /**
     * These two tooltip calls draw nothing in this stub, unlike Minecraft, which draws the lines
     * in a tooltip box at the given point.
     */
    public void func_243308_b(MatrixStack pose, List<ITextComponent> lines, int x, int y) {
    }

    public void func_238654_b_(MatrixStack pose, List<? extends IReorderingProcessor> lines, int x, int y) {
    }

    public List<? extends IGuiEventListener> func_231039_at__() {
        return field_230705_e_;
    }

    protected <T extends IGuiEventListener> T func_230481_d_(T listener) {
        field_230705_e_.add(listener);
        return listener;
    }

    protected <T extends Widget> T func_230480_a_(T widget) {
        field_230710_m_.add(widget);
        return func_230481_d_(widget);
    }

    public void func_231035_a_(IGuiEventListener listener) {
        this.focused = listener;
    }

    public IGuiEventListener getFocused() {
        return focused;
    }

    /** The first child (in order added) that takes the click gets the focus. */
    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        for (IGuiEventListener child : new ArrayList<>(field_230705_e_)) {
            if (child.func_231044_a_(mouseX, mouseY, button)) {
                func_231035_a_(child);
                return true;
            }
        }
        return false;
    }

    /** Escape (GLFW 256) closes; other keys go to the focused child. */
    @Override
    public boolean func_231046_a_(int key, int scanCode, int modifiers) {
        // Escape closes the screen even when func_231177_au__ would return false, and Tab does not
        // move the focus, unlike Minecraft, which checks func_231177_au__ first and cycles the
        // focus on Tab.
        if (key == 256) {
            func_231175_as__();
            return true;
        }
        return focused != null && focused.func_231046_a_(key, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        return focused != null && focused.charTyped(character, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        for (IGuiEventListener child : new ArrayList<>(field_230705_e_)) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return true;
    }
}
