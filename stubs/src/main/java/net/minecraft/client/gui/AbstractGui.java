// Stand-in for Minecraft 1.16.5's net.minecraft.client.gui.AbstractGui (called members only; draws nothing).
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

public abstract class AbstractGui {
    public static void func_238467_a_(MatrixStack pose, int x1, int y1, int x2, int y2, int color) {
    }

    public static void func_238468_a_(MatrixStack pose, int x1, int y1, int x2, int y2, int topColor, int bottomColor) {
    }
}
