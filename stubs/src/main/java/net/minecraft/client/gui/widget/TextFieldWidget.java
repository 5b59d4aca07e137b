// Stand-in for Minecraft 1.16.5's net.minecraft.client.gui.widget.TextFieldWidget (called members; holds edited text, draws nothing).
package net.minecraft.client.gui.widget;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.text.ITextComponent;

public class TextFieldWidget extends Widget {
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean focused;
    private int textColor = 0xE0E0E0;
    private Consumer<String> responder;
    private Predicate<String> filter = value -> true;

    public TextFieldWidget(FontRenderer font, int x, int y, int width, int height, ITextComponent message) {
        super(x, y, width, height, message);
    }

    public void func_146203_f(int length) {
        maxLength = length;
        if (text.length() > length) {
            text = text.substring(0, length);
            changed();
        }
    }

    /** Replaces the text (cut to the maximum length) when the filter accepts it; the responder hears of it. */
    public void func_146180_a(String value) {
        if (!filter.test(value)) return;
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        cursor = text.length();
        changed();
    }

    public String func_146179_b() {
        return text;
    }

    public void func_212954_a(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void func_146193_g(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void func_146178_a() {
    }

    public void func_212952_l(int x) {
        this.field_230690_l_ = x;
    }

    public boolean isFocused() {
        return focused;
    }

    private void changed() {
        if (responder != null) responder.accept(text);
    }

    private void edit(String value, int newCursor) {
        if (value.length() > maxLength || !filter.test(value)) return;
        text = value;
        cursor = newCursor;
        changed();
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        focused = isMouseOver(mouseX, mouseY);
        // In this stub the cursor goes to the end of the text, unlike Minecraft, which puts it at
        // the clicked character.
        if (focused) cursor = text.length();
        return focused;
    }

    /** Editing keys (GLFW): backspace 259, delete 261, right 262, left 263, home 268, end 269. */
    @Override
    public boolean func_231046_a_(int key, int scanCode, int modifiers) {
        if (!focused || !field_230693_o_) return false;
        // In this stub there is no selection, no Ctrl+A, C, V or X clipboard keys and no Shift or
        // Ctrl moves, unlike Minecraft's field, which handles them.
        switch (key) {
            case 259:
                if (cursor > 0) edit(text.substring(0, cursor - 1) + text.substring(cursor), cursor - 1);
                return true;
            case 261:
                if (cursor < text.length()) edit(text.substring(0, cursor) + text.substring(cursor + 1), cursor);
                return true;
            case 262: cursor = Math.min(text.length(), cursor + 1); return true;
            case 263: cursor = Math.max(0, cursor - 1); return true;
            case 268: cursor = 0; return true;
            case 269: cursor = text.length(); return true;
            default: return false;
        }
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!focused || !field_230693_o_ || character < 32 || character == 127 || character == 167) return false;
        edit(text.substring(0, cursor) + character + text.substring(cursor), cursor + 1);
        return true;
    }
}
