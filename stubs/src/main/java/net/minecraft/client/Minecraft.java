// Stand-in for Minecraft 1.16.5's net.minecraft.client.Minecraft (the client of a one-process game: screens, player, world).
package net.minecraft.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.network.NetworkRegistry;

/**
 * The client shares the process with the integrated server: its player is the server's player
 * object and its world a ClientWorld view of that player's server world.
 */
public class Minecraft {
    private static Minecraft instance;

    public Screen field_71462_r;
    public PlayerEntity field_71439_g;
    public ClientWorld field_71441_e;
    public final FontRenderer field_71466_p = new FontRenderer();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final MainWindow window = new MainWindow();
    private ServerPlayerEntity serverPlayer;

    private Minecraft() {
    }

    public static Minecraft create() {
        instance = new Minecraft();
        return instance;
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    public ItemRenderer func_175599_af() {
        return itemRenderer;
    }

    public MainWindow func_228018_at_() {
        return window;
    }

    /** Shows a screen (built for the window's GUI size) or, with null, closes the current one. */
    public void func_147108_a(Screen screen) {
        field_71462_r = screen;
        if (screen != null) {
            screen.init(this, window.getScaledWidth(), window.getScaledHeight());
        }
    }

    /** Links the client to its player on the integrated server: player, world and network. */
    public void joinWorld(ServerPlayerEntity player) {
        serverPlayer = player;
        NetworkRegistry.connectClient(player);
        syncWorld();
    }

    public void leaveWorld() {
        func_147108_a(null);
        serverPlayer = null;
        field_71439_g = null;
        field_71441_e = null;
        NetworkRegistry.connectClient(null);
    }

    /** Follows the linked player (replaced on respawn) and the world it is in now. */
    public void syncWorld() {
        if (serverPlayer == null) {
            return;
        }
        ServerPlayerEntity current = serverPlayer.func_184102_h() == null ? null
                : serverPlayer.func_184102_h().func_184103_al().func_177451_a(serverPlayer.func_110124_au());
        if (current != null && current != serverPlayer) {
            serverPlayer = current;
            NetworkRegistry.connectClient(current);
        }
        field_71439_g = serverPlayer;
        if (field_71441_e == null || field_71441_e.getServerWorld() != serverPlayer.func_71121_q()) {
            field_71441_e = new ClientWorld(serverPlayer.func_71121_q());
        }
    }

    /** One client tick: follow the player's world, then tick the open screen. */
    public void runTick() {
        syncWorld();
        if (field_71462_r != null) {
            field_71462_r.func_231023_e_();
        }
    }

    /** One frame: the open screen lays itself out for the mouse position (nothing is drawn). */
    public void renderFrame(int mouseX, int mouseY) {
        if (field_71462_r != null) {
            field_71462_r.func_230430_a_(new MatrixStack(), mouseX, mouseY, 0.0F);
        }
    }
}
