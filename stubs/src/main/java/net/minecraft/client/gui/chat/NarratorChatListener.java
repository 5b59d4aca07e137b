// Stand-in for Minecraft 1.16.5's net.minecraft.client.gui.chat.NarratorChatListener (called members only; says nothing).
package net.minecraft.client.gui.chat;

public class NarratorChatListener {
    public static final NarratorChatListener field_193643_a = new NarratorChatListener();

    public void func_216864_a(String message) {
    }
}
