// Stand-in for Minecraft 1.16.5's net.minecraft.item.ItemGroup (a creative tab; called members only).
package net.minecraft.item;

public class ItemGroup {
    public static final ItemGroup field_78029_e = new ItemGroup("transportation");
    public static final ItemGroup field_78040_i = new ItemGroup("tools");

    private final String label;

    public ItemGroup(String label) {
        this.label = label;
    }

    public String getLabel() { return label; }
}
