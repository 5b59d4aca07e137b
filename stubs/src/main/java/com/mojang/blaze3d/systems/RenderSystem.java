// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem (called members only; draws nothing).
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableScissor(int x, int y, int width, int height) {
    }

    public static void disableScissor() {
    }
}
