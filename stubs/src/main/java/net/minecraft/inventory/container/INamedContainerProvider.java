// Stand-in for Minecraft 1.16.5's net.minecraft.inventory.container.INamedContainerProvider (something with a menu).
package net.minecraft.inventory.container;

import net.minecraft.util.text.ITextComponent;

public interface INamedContainerProvider {
    ITextComponent getDisplayName();
}
