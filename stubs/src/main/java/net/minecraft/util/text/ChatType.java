// Stand-in for Minecraft 1.16.5's net.minecraft.util.text.ChatType (where a message is shown).
package net.minecraft.util.text;

public enum ChatType {
    CHAT, SYSTEM, GAME_INFO
}
