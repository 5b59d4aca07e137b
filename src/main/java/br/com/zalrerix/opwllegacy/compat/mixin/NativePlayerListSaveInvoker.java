/*
 * Mixin invoker interface that lets outside code call PlayerList.save for a given player.
 */
package br.com.zalrerix.opwllegacy.compat.mixin;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.management.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the native player list save method.
 */
@Mixin(PlayerList.class)
public interface NativePlayerListSaveInvoker {
    /**
     * Casting a PlayerList to this interface reaches save directly.
     */
    @Invoker("save")
    void opwllegacy$saveNativePlayer(ServerPlayerEntity player);
}
