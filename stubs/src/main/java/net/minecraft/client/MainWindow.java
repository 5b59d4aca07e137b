// Stand-in for Minecraft 1.16.5's net.minecraft.client.MainWindow (a fixed 1708x960 framebuffer at GUI scale 2).
package net.minecraft.client;

public class MainWindow {
    private final int framebufferWidth = 1708;
    private final int framebufferHeight = 960;
    private final double scale = 2.0;

    public double func_198100_s() {
        return scale;
    }

    public int func_198091_l() {
        return framebufferHeight;
    }

    public int getScaledWidth() {
        return (int) Math.ceil(framebufferWidth / scale);
    }

    public int getScaledHeight() {
        return (int) Math.ceil(framebufferHeight / scale);
    }
}
