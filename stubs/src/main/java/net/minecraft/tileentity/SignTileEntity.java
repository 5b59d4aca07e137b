// Stand-in for Minecraft 1.16.5's net.minecraft.tileentity.SignTileEntity (four lines of text).
package net.minecraft.tileentity;

import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

public class SignTileEntity extends TileEntity {
    private final ITextComponent[] lines = new ITextComponent[4];

    public SignTileEntity() {
        super("minecraft:sign");
        for (int i = 0; i < 4; i++) lines[i] = StringTextComponent.field_240750_d_;
    }

    public ITextComponent getText(int line) { return lines[line]; }

    public void func_212365_a(int line, ITextComponent text) {
        lines[line] = text;
    }

    /** Lines are saved as their plain text under Text1..Text4. */
    @Override
    public CompoundNBT func_189515_b(CompoundNBT tag) {
        super.func_189515_b(tag);
        // Each line is saved as plain text in this stub, while Minecraft saves each line as a JSON
        // text component and parses it back when reading.
        for (int i = 0; i < 4; i++) tag.func_74778_a("Text" + (i + 1), lines[i].getString());
        return tag;
    }

    @Override
    public void read(BlockState state, CompoundNBT tag) {
        super.read(state, tag);
        for (int i = 0; i < 4; i++) lines[i] = new StringTextComponent(tag.func_74779_i("Text" + (i + 1)));
    }
}
