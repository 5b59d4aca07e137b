// Stand-in for Minecraft 1.16.5's net.minecraft.block.BlockState: a block with its property values.
// One canonical instance per combination (see StateContainer), so states compare with ==.
package net.minecraft.block;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.block.material.Material;
import net.minecraft.fluid.FluidState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.state.Property;
import net.minecraft.util.Direction;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block func_177230_c() { return block; }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }
    public boolean func_203425_a(Block other) { return block == other; }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }
    public Material func_185904_a() { return block.properties.material; }
    public boolean func_196958_f() { return block.properties.material == Material.AIR; }
    public FluidState func_204520_s() { return block.func_204507_t(this); }
    public int getLightValue() { return block.getLightValue(this); }

    /** Blocks movement (has collision). */
    public boolean blocksMovement() { return block.properties.collision; }

    /** A full opaque cube. */
    public boolean func_200015_d(IBlockReader world, BlockPos pos) {
        // Decided from the Properties flags alone, ignoring world and pos; vanilla derives this
        // from the block's shape in that state.
        return block.properties.collision && block.properties.opaque && !block.properties.partial;
    }

    /** The given face is a full solid face. */
    public boolean func_224755_d(IBlockReader world, BlockPos pos, Direction face) {
        // The face is ignored: one answer for all six sides from the flags and the material.
        // Vanilla checks the collision shape on that face, so half-covered faces can differ.
        return block.properties.collision && !block.properties.partial && block.properties.material.isSolid();
    }

    public <T extends Comparable<T>> T func_177229_b(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState func_206870_a(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        BlockState state = block.field_176227_L.getState(changed);
        if (state == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        return state;
    }

    /** {Name: "ns:path", Properties: {name: value}} as saved in chunks and templates. */
    public CompoundNBT toTag() {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("Name", String.valueOf(block.getRegistryName()));
        if (!values.isEmpty()) {
            CompoundNBT props = new CompoundNBT();
            values.forEach((p, v) -> props.func_74778_a(p.getName(), name(p, v)));
            tag.func_218657_a("Properties", props);
        }
        return tag;
    }

    /** Reads toTag's form; unknown properties or values are ignored; unknown blocks give air. */
    public static BlockState fromTag(CompoundNBT tag) {
        Block block = tag.func_150297_b("Name", 8) ? Blocks.byName(new ResourceLocation(tag.func_74779_i("Name"))) : null;
        if (block == null) return Blocks.field_150350_a.func_176223_P();
        BlockState state = block.func_176223_P();
        CompoundNBT props = tag.func_74775_l("Properties");
        for (String key : props.func_150296_c()) {
            Property<?> property = block.field_176227_L.getProperty(key);
            if (property != null) state = with(state, property, props.func_74779_i(key));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String text) {
        Optional<T> value = property.parseValue(text);
        return value.isPresent() ? state.func_206870_a(property, value.get()) : state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(block.toString());
        if (!values.isEmpty()) {
            b.append('[');
            values.forEach((p, v) -> b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append(p.getName()).append('=').append(name(p, v)));
            b.append(']');
        }
        return b.toString();
    }
}
