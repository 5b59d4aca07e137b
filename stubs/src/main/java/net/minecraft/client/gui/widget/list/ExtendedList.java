// Stand-in for Minecraft 1.16.5's net.minecraft.client.gui.widget.list.ExtendedList (a list of selectable rows; arrows move the selection).
package net.minecraft.client.gui.widget.list;

import java.util.List;

import net.minecraft.client.Minecraft;

public abstract class ExtendedList<E extends AbstractList.AbstractListEntry<E>> extends AbstractList<E> {
    public ExtendedList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        super(minecraft, width, height, top, bottom, itemHeight);
    }

    /** Down (GLFW 264) and up (265) move the selection; other keys go to the focused row. */
    @Override
    public boolean func_231046_a_(int key, int scanCode, int modifiers) {
        if (key == 264 || key == 265) {
            List<E> rows = func_231039_at__();
            if (rows.isEmpty()) return false;
            int index = rows.indexOf(func_230958_g_()) + (key == 264 ? 1 : -1);
            func_241215_a_(rows.get(Math.max(0, Math.min(rows.size() - 1, index))));
            return true;
        }
        return super.func_231046_a_(key, scanCode, modifiers);
    }
}
