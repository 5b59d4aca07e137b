// Stand-in for Minecraft 1.16.5's scrolling list base under net.minecraft.client.gui.widget.list (rows, scroll, selection, input routing; draws nothing).
package net.minecraft.client.gui.widget.list;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.IGuiEventListener;

/*
 * Subclasses are often inner classes of screens that read the screen's fields by simple name, so
 * every member here other than the host's own names stays private.
 */
public abstract class AbstractList<E extends AbstractList.AbstractListEntry<E>> implements IGuiEventListener {
    public int field_230670_d_;
    private final int listTop;
    private final int listBottom;
    private final int rowHeight;
    private int listLeft;
    private double scrollAmount;
    private final List<E> rows = new ArrayList<>();
    private E selectedRow;
    private E focusedRow;

    public AbstractList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        this.field_230670_d_ = width;
        this.listTop = top;
        this.listBottom = bottom;
        this.rowHeight = itemHeight;
    }

    public int func_230513_b_(E entry) {
        rows.add(entry);
        return rows.size() - 1;
    }

    public List<E> func_231039_at__() {
        return rows;
    }

    public void func_230959_g_(int left) {
        this.listLeft = left;
    }

    public int func_230949_c_() {
        return 220;
    }

    public int func_230968_n_() {
        return listLeft + field_230670_d_ / 2 - func_230949_c_() / 2 + 2;
    }

    protected int func_230952_d_() {
        // In this stub the scroll bar sits 6 pixels inside the list's right edge, unlike
        // Minecraft, which places it at width / 2 + 124.
        return listLeft + field_230670_d_ - 6;
    }

    public E func_230958_g_() {
        return selectedRow;
    }

    public void func_241215_a_(E entry) {
        this.selectedRow = entry;
    }

    public double func_230966_l_() {
        return scrollAmount;
    }

    public void func_230932_a_(double amount) {
        int maxScroll = Math.max(0, rows.size() * rowHeight + 4 - (listBottom - listTop - 4));
        scrollAmount = Math.max(0, Math.min(maxScroll, amount));
    }

    /**
     * This switch and the next two are ignored in this stub, unlike Minecraft, where each turns
     * part of the list's drawing on or off.
     */
    public void func_244605_b(boolean value) {
    }

    public void func_244606_c(boolean value) {
    }

    public void func_230943_a_(boolean value) {
    }

    private int rowTop(int index) {
        return listTop + 4 - (int) scrollAmount + index * rowHeight;
    }

    /** The row under the point, or null (outside the rows, the list or left of the scroll bar). */
    public E func_230933_a_(double mouseX, double mouseY) {
        int left = func_230968_n_();
        if (mouseX < left || mouseX > left + func_230949_c_() || mouseX >= func_230952_d_()
                || mouseY < listTop || mouseY > listBottom) {
            return null;
        }
        int offset = (int) Math.floor(mouseY - listTop + scrollAmount - 4);
        int index = offset < 0 ? -1 : offset / rowHeight;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    /** Draws nothing; each visible row is laid out (its render method runs) at its place. */
    public void func_230430_a_(MatrixStack pose, int mouseX, int mouseY, float partialTick) {
        E hovered = isMouseOver(mouseX, mouseY) ? func_230933_a_(mouseX, mouseY) : null;
        int left = func_230968_n_();
        for (int index = 0; index < rows.size(); index++) {
            int top = rowTop(index);
            if (top + rowHeight >= listTop && top <= listBottom) {
                E row = rows.get(index);
                row.func_230432_a_(pose, index, top, left, func_230949_c_(), rowHeight - 4, mouseX, mouseY, row == hovered, partialTick);
            }
        }
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= listTop && mouseY <= listBottom && mouseX >= listLeft && mouseX <= listLeft + field_230670_d_;
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        // A click on the scroll bar does not start dragging it in this stub, unlike Minecraft,
        // where it does.
        if (!isMouseOver(mouseX, mouseY)) return false;
        E row = func_230933_a_(mouseX, mouseY);
        if (row != null && row.func_231044_a_(mouseX, mouseY, button)) {
            focusedRow = row;
            return true;
        }
        return false;
    }

    @Override
    public boolean func_231046_a_(int key, int scanCode, int modifiers) {
        return focusedRow != null && focusedRow.func_231046_a_(key, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        return focusedRow != null && focusedRow.charTyped(character, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        func_230932_a_(scrollAmount - delta * rowHeight / 2.0);
        return true;
    }

    /** One row of a list. */
    public abstract static class AbstractListEntry<E extends AbstractListEntry<E>> implements IGuiEventListener {
        public abstract void func_230432_a_(MatrixStack pose, int index, int y, int x, int width, int height,
                                            int mouseX, int mouseY, boolean hovered, float partialTick);
    }
}
