// Stand-in for Minecraft 1.16.5's net.minecraft.client.gui.widget.list.AbstractOptionList (rows holding widgets; input goes to them).
package net.minecraft.client.gui.widget.list;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.IGuiEventListener;

public abstract class AbstractOptionList<E extends AbstractOptionList.Entry<E>> extends AbstractList<E> {
    public AbstractOptionList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        super(minecraft, width, height, top, bottom, itemHeight);
    }

    /** A row whose widgets take clicks, keys and typed text; the clicked one keeps the focus. */
    public abstract static class Entry<E extends Entry<E>> extends AbstractList.AbstractListEntry<E> {
        private IGuiEventListener focusedChild;

        public abstract List<? extends IGuiEventListener> func_231039_at__();

        @Override
        public boolean func_231044_a_(double mouseX, double mouseY, int button) {
            for (IGuiEventListener child : func_231039_at__()) {
                if (child.func_231044_a_(mouseX, mouseY, button)) {
                    focusedChild = child;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean func_231046_a_(int key, int scanCode, int modifiers) {
            return focusedChild != null && focusedChild.func_231046_a_(key, scanCode, modifiers);
        }

        @Override
        public boolean charTyped(char character, int modifiers) {
            return focusedChild != null && focusedChild.charTyped(character, modifiers);
        }
    }
}
