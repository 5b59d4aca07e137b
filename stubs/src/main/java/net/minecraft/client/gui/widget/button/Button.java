// Stand-in for Minecraft 1.16.5's net.minecraft.client.gui.widget.button.Button (called members; a click or Enter/Space runs the handler).
package net.minecraft.client.gui.widget.button;

import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.text.ITextComponent;

public class Button extends Widget {
    private final PressAction pressAction;

    public Button(int x, int y, int width, int height, ITextComponent message, PressAction pressAction) {
        super(x, y, width, height, message);
        this.pressAction = pressAction;
    }

    @Override
    protected void onWidgetClick(double mouseX, double mouseY) {
        pressAction.onPress(this);
    }

    @Override
    public boolean func_231046_a_(int key, int scanCode, int modifiers) {
        if (field_230693_o_ && (key == 257 || key == 335 || key == 32)) {
            // No press sound plays here, unlike Minecraft, which plays one.
            pressAction.onPress(this);
            return true;
        }
        return false;
    }

    /** What a press does. */
    public interface PressAction {
        void onPress(Button button);
    }
}
