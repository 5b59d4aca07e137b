package br.com.zalrerix.opwllegacy.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.DialogTexts;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.chat.NarratorChatListener;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.gui.widget.list.AbstractOptionList;
import net.minecraft.client.gui.widget.list.ExtendedList;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class LegacyGui {
    private LegacyGui() {
    }

    /**
     * Wraps one MatrixStack and forwards each draw call to the vanilla static helpers or
     * FontRenderer with that stack; instances are created per render call around that call's
     * stack.
     */
    public static final class GuiGraphics extends AbstractGui {
        private final MatrixStack pose;

        public GuiGraphics(MatrixStack pose) {
            this.pose = pose;
        }

        public MatrixStack pose() {
            return this.pose;
        }

        public void fill(int x1, int y1, int x2, int y2, int color) {
            func_238467_a_(this.pose, x1, y1, x2, y2, color);
        }

        public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
            func_238468_a_(this.pose, x1, y1, x2, y2, top, bottom);
        }

        /**
         * The shadow flag picks between the shadowed and plain FontRenderer draw calls; the three
         * overloads differ only in text type.
         */
        public void drawString(FontRenderer font, String text, int x, int y, int color, boolean shadow) {
            if (shadow) {
                font.func_238405_a_(this.pose, text, x, y, color);
            } else {
                font.func_238421_b_(this.pose, text, x, y, color);
            }
        }

        public void drawString(FontRenderer font, ITextComponent text, int x, int y, int color, boolean shadow) {
            if (shadow) {
                font.func_243246_a(this.pose, text, x, y, color);
            } else {
                font.func_243248_b(this.pose, text, x, y, color);
            }
        }

        public void drawString(FontRenderer font, IReorderingProcessor text, int x, int y, int color, boolean shadow) {
            if (shadow) {
                font.func_238407_a_(this.pose, text, x, y, color);
            } else {
                font.func_238422_b_(this.pose, text, x, y, color);
            }
        }

        /**
         * Half the text width is subtracted as a float, so odd widths land on half pixels: width
         * 41 at x 100 starts at 79.5.
         */
        public void drawCenteredString(FontRenderer font, ITextComponent text, int x, int y, int color) {
            font.func_243246_a(this.pose, text, x - font.func_238414_a_(text) / 2.0F, y, color);
        }

        public void drawCenteredString(FontRenderer font, IReorderingProcessor text, int x, int y, int color) {
            font.func_238407_a_(this.pose, text, x - font.func_243245_a(text) / 2.0F, y, color);
        }

        /**
         * The pose is not passed to the item renderer, so translations pushed onto this stack do
         * not move the item.
         */
        public void renderItem(ItemStack stack, int x, int y) {
            Minecraft.func_71410_x().func_175599_af().func_180450_b(stack, x, y);
        }

        /**
         * Draws through the currently open screen's tooltip renderer; with no screen open nothing
         * is drawn.
         */
        public void renderComponentTooltip(FontRenderer font, List<ITextComponent> lines, int x, int y) {
            net.minecraft.client.gui.screen.Screen screen = Minecraft.func_71410_x().field_71462_r;
            if (screen != null) {
                screen.func_243308_b(this.pose, lines, x, y);
            }
        }

        /**
         * Converts GUI coordinates to framebuffer pixels and flips y, since the scissor origin is
         * bottom-left. Example: scale 2, height 480, box (10,20)-(110,70) gives x 20, y 480 - 140
         * = 340, width 200, height 100; a reversed box clamps its size to 0.
         */
        public void enableScissor(int x1, int y1, int x2, int y2) {
            double scale = Minecraft.func_71410_x().func_228018_at_().func_198100_s();
            int height = Minecraft.func_71410_x().func_228018_at_().func_198091_l();
            RenderSystem.enableScissor(
                    (int) Math.floor(x1 * scale),
                    (int) Math.floor(height - y2 * scale),
                    Math.max(0, (int) Math.ceil((x2 - x1) * scale)),
                    Math.max(0, (int) Math.ceil((y2 - y1) * scale)));
        }

        public void disableScissor() {
            RenderSystem.disableScissor();
        }
    }

    /**
     * Base screen whose final vanilla render resets the tooltip, calls render(GuiGraphics), then
     * draws any tooltip a widget set during that pass, so tooltips end up above every widget.
     */
    public abstract static class Screen extends net.minecraft.client.gui.screen.Screen {
        private List<IReorderingProcessor> tooltip;

        protected Screen(ITextComponent title) {
            super(title);
        }

        /**
         * Uses the vanilla add method, which registers the widget both for drawing and as an input
         * child.
         */
        protected <T extends Widget> T addRenderableWidget(T widget) {
            return this.func_230480_a_(widget);
        }

        /**
         * Empties both vanilla widget lists so widgets added afterwards do not sit beside stale
         * ones.
         */
        protected void clearWidgets() {
            this.field_230705_e_.clear();
            this.field_230710_m_.clear();
        }

        protected void setTooltipForNextRenderPass(List<IReorderingProcessor> lines) {
            this.tooltip = lines;
        }

        protected void renderBackground(GuiGraphics graphics) {
            super.func_230446_a_(graphics.pose());
        }

        @Override
        public final void func_230430_a_(MatrixStack pose, int mouseX, int mouseY, float partialTick) {
            // Reset each frame so a tooltip shows only while a hovered widget keeps setting it.
            this.tooltip = null;
            this.render(new GuiGraphics(pose), mouseX, mouseY, partialTick);
            if (this.tooltip != null) {
                func_238654_b_(pose, this.tooltip, mouseX, mouseY);
            }
        }

        /**
         * The default draws the vanilla widgets; an override that skips super draws none of them.
         */
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.func_230430_a_(graphics.pose(), mouseX, mouseY, partialTick);
        }
    }

    /**
     * Immutable holder of one text; only Button reads it.
     */
    public static final class Tooltip {
        private final ITextComponent text;

        private Tooltip(ITextComponent text) {
            this.text = text;
        }

        public static Tooltip create(ITextComponent text) {
            return new Tooltip(text);
        }
    }

    /**
     * Vanilla button whose press callback receives this subclass, plus an optional wrapped tooltip
     * and an optional narration override set through the Builder.
     */
    public static class Button extends net.minecraft.client.gui.widget.button.Button {
        private Tooltip tooltip;
        private Function<Supplier<ITextComponent>, ITextComponent> narration;

        protected Button(int x, int y, int width, int height, ITextComponent label, Consumer<Button> action) {
            // Vanilla passes the pressed widget to the callback, which here is always this button.
            super(x, y, width, height, label, button -> action.accept((Button) button));
        }

        public static Builder builder(ITextComponent label, Consumer<Button> action) {
            return new Builder(label, action);
        }

        public void setX(int x) {
            this.field_230690_l_ = x;
        }

        public void setY(int y) {
            this.field_230691_m_ = y;
        }

        public void setTooltip(Tooltip value) {
            this.tooltip = value;
        }

        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.func_230430_a_(graphics.pose(), mouseX, mouseY, partialTick);
        }

        /**
         * Vanilla calls this hook while the button is hovered. The text wraps to at most 360 px or
         * screen width minus 24 (width 300 gives 276); if the open screen is not a
         * LegacyGui.Screen the tooltip is dropped.
         */
        public void func_230443_a_(MatrixStack pose, int mouseX, int mouseY) {
            if (this.tooltip != null && Minecraft.func_71410_x().field_71462_r instanceof Screen) {
                Screen screen = (Screen) Minecraft.func_71410_x().field_71462_r;
                screen.setTooltipForNextRenderPass(Minecraft.func_71410_x().field_71466_p.func_238425_b_(this.tooltip.text, Math.min(360, screen.field_230708_k_ - 24)));
            }
        }

        /**
         * A narration function receives a supplier of the default narration, and its result is
         * copied into a formattable component.
         */
        @Override
        protected IFormattableTextComponent func_230442_c_() {
            return this.narration == null ? super.func_230442_c_()
                    : this.narration.apply(() -> super.func_230442_c_()).func_230532_e_();
        }

        /**
         * Bounds default to 0 when bounds() is never called, giving a zero-size button at the
         * origin.
         */
        public static final class Builder {
            private final ITextComponent label;
            private final Consumer<Button> action;
            private int x;
            private int y;
            private int width;
            private int height;
            private Tooltip tooltip;
            private Function<Supplier<ITextComponent>, ITextComponent> narration;

            private Builder(ITextComponent label, Consumer<Button> action) {
                this.label = label;
                this.action = action;
            }

            public Builder bounds(int x, int y, int width, int height) {
                this.x = x;
                this.y = y;
                this.width = width;
                this.height = height;
                return this;
            }

            public Builder tooltip(Tooltip value) {
                this.tooltip = value;
                return this;
            }

            public Builder createNarration(Function<Supplier<ITextComponent>, ITextComponent> value) {
                this.narration = value;
                return this;
            }

            public Button build() {
                Button button = new Button(this.x, this.y, this.width, this.height, this.label, this.action);
                button.tooltip = this.tooltip;
                button.narration = this.narration;
                return button;
            }
        }
    }

    /**
     * Button that steps through a fixed list of values, wrapping to the first, and notifies a
     * listener after each press. Its label is either the value alone or the caption, ": " and the
     * value.
     */
    public static final class CycleButton<T> extends Button {
        private final List<T> values;
        private final Function<T, ITextComponent> labels;
        private final ITextComponent caption;
        private final boolean onlyValue;
        private final OnValueChange<T> changed;
        private T value;

        private CycleButton(int x, int y, int width, int height, ITextComponent caption, Builder<T> builder, OnValueChange<T> changed) {
            super(x, y, width, height, caption, button -> ((CycleButton) button).advance());
            this.caption = caption;
            this.values = builder.values;
            this.labels = builder.labels;
            this.onlyValue = builder.onlyValue;
            // withValues must be called before create; with no initial value the first entry is
            // taken, so an empty list throws here.
            this.value = builder.initial == null ? this.values.get(0) : builder.initial;
            this.changed = changed;
            this.updateLabel();
        }

        private void advance() {
            // indexOf returns the first equal entry. [false, true] at true gives (1 + 1) % 2 = 0,
            // so false; a value missing from the list gives -1 and moves to index 0, and later
            // duplicates are never reached.
            this.setValue(this.values.get((this.values.indexOf(this.value) + 1) % this.values.size()));
            // The listener runs after the label has changed; setValue alone never notifies it.
            this.changed.onValueChange(this, this.value);
        }

        public void setValue(T value) {
            this.value = value;
            this.updateLabel();
        }

        private void updateLabel() {
            // The caption is copied before appending so the shared caption component is not
            // modified on every update.
            this.func_238482_a_(this.onlyValue ? this.labels.apply(this.value)
                    : this.caption.func_230532_e_().func_240702_b_(": ").func_230529_a_(this.labels.apply(this.value)));
        }

        public static <T> Builder<T> builder(Function<T, ITextComponent> labels) {
            return new Builder<>(labels);
        }

        /**
         * Values are ordered false then true, each labeled with a vanilla dialog text.
         */
        public static Builder<Boolean> onOffBuilder(boolean value) {
            return builder((Boolean selected) -> selected ? DialogTexts.field_240630_a_ : DialogTexts.field_240631_b_)
                    .withValues(Boolean.FALSE, Boolean.TRUE)
                    .withInitialValue(value);
        }

        public static final class Builder<T> {
            private final Function<T, ITextComponent> labels;
            private List<T> values;
            private T initial;
            private boolean onlyValue;

            private Builder(Function<T, ITextComponent> labels) {
                this.labels = labels;
            }

            @SafeVarargs
            public final Builder<T> withValues(T... values) {
                // Arrays.asList returns a fixed-size list backed by the varargs array.
                this.values = Arrays.asList(values);
                return this;
            }

            public Builder<T> withInitialValue(T value) {
                this.initial = value;
                return this;
            }

            public Builder<T> displayOnlyValue() {
                this.onlyValue = true;
                return this;
            }

            public CycleButton<T> create(int x, int y, int width, int height, ITextComponent caption, OnValueChange<T> changed) {
                return new CycleButton<>(x, y, width, height, caption, this, changed);
            }
        }

        public interface OnValueChange<T> {
            void onValueChange(CycleButton<T> cycleButton, T newValue);
        }
    }

    /**
     * Text field with setters for its position and a GuiGraphics render entry point; func_212952_l
     * sets the x coordinate.
     */
    public static final class EditBox extends TextFieldWidget {
        public EditBox(FontRenderer font, int x, int y, int width, int height, ITextComponent label) {
            super(font, x, y, width, height, label);
        }

        public void func_212952_l(int x) {
            this.field_230690_l_ = x;
        }

        public void setY(int y) {
            this.field_230691_m_ = y;
        }

        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.func_230430_a_(graphics.pose(), mouseX, mouseY, partialTick);
        }
    }

    /**
     * Option list that records the entry under the mouse on each render, so getHovered reflects
     * the latest frame and is null when the pointer is over no entry.
     */
    public abstract static class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractOptionList<E> {
        private E hovered;

        protected ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
            super(minecraft, width, height, top, bottom, itemHeight);
        }

        public E getHovered() {
            return this.hovered;
        }

        @Override
        public final void func_230430_a_(MatrixStack pose, int mouseX, int mouseY, float partialTick) {
            this.render(new GuiGraphics(pose), mouseX, mouseY, partialTick);
        }

        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Captured before vanilla drawing so entries rendered in this pass can compare against
            // it.
            this.hovered = this.func_230933_a_(mouseX, mouseY);
            super.func_230430_a_(graphics.pose(), mouseX, mouseY, partialTick);
        }

        /**
         * Entry base that routes the vanilla per-entry render to render(GuiGraphics, ...) with a
         * fresh GuiGraphics.
         */
        public abstract static class Entry<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractOptionList.Entry<E> {
            @Override
            public final void func_230432_a_(MatrixStack pose, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
                this.render(new GuiGraphics(pose), index, y, x, width, height, mouseX, mouseY, hovered, partialTick);
            }

            public abstract void render(GuiGraphics graphics, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick);
        }
    }

    /**
     * Selection list that sends key presses to the selected entry first and narrates an entry when
     * it becomes selected.
     */
    public abstract static class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends ExtendedList<E> {
        protected ObjectSelectionList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
            super(minecraft, width, height, top, bottom, itemHeight);
        }

        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.func_230430_a_(graphics.pose(), mouseX, mouseY, partialTick);
        }

        @Override
        public boolean func_231046_a_(int key, int scanCode, int modifiers) {
            E selected = this.func_230958_g_();
            // && binds tighter than ||, so vanilla key handling runs only when there is no
            // selection or the selected entry declines the key.
            return selected != null && selected.func_231046_a_(key, scanCode, modifiers)
                    || super.func_231046_a_(key, scanCode, modifiers);
        }

        @Override
        public void func_241215_a_(E selected) {
            E previous = this.func_230958_g_();
            super.func_241215_a_(selected);
            // Narrates only on a real change, not when the same entry is reselected or the
            // selection is cleared.
            if (selected != null && selected != previous) {
                NarratorChatListener.field_193643_a
                        .func_216864_a(selected.getNarration().getString());
            }
        }

        public abstract static class Entry<E extends Entry<E>> extends ExtendedList.AbstractListEntry<E> {
            /**
             * The default is empty text, so entries that do not override this narrate nothing.
             */
            public ITextComponent getNarration() {
                return StringTextComponent.field_240750_d_;
            }

            @Override
            public final void func_230432_a_(MatrixStack pose, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
                // Like the container entry, wraps the stack in a GuiGraphics and forwards to the
                // abstract render.
                this.render(new GuiGraphics(pose), index, y, x, width, height, mouseX, mouseY, hovered, partialTick);
            }

            public abstract void render(GuiGraphics graphics, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick);
        }
    }
}
