// Stand-in for Minecraft 1.16.5's net.minecraft.block.AbstractBlock (base of Block; its Properties).
package net.minecraft.block;

import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import net.minecraft.block.material.Material;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.registries.ForgeRegistryEntry;

public abstract class AbstractBlock extends ForgeRegistryEntry<Block> {
    protected final Properties properties;

    protected AbstractBlock(Properties properties) {
        this.properties = properties;
    }

    /** How a block behaves: material, collision, strength, light, drops and its tile entity. */
    public static class Properties {
        Material material;
        boolean collision = true;
        boolean opaque = true;
        boolean partial;
        boolean noDrops;
        float hardness, resistance;
        ToIntFunction<BlockState> light = state -> 0;
        Supplier<? extends TileEntity> tileEntity;

        protected Properties(Material material) {
            this.material = material;
            // Collision is taken from the material here; in vanilla, Properties start with
            // collision on whatever the material, and blocks such as air turn it off themselves.
            this.collision = material.blocksMovement();
        }

        public static Properties func_200945_a(Material material) {
            return new Properties(material);
        }

        /** No collision. */
        public Properties func_200942_a() {
            collision = false;
            opaque = false;
            return this;
        }

        /** Not a full opaque cube (see-through). */
        public Properties func_226896_b_() {
            opaque = false;
            return this;
        }

        /** Has collision but no full faces (fences, walls, chests). */
        public Properties partial() {
            partial = true;
            opaque = false;
            return this;
        }

        public Properties func_200948_a(float hardness, float resistance) {
            this.hardness = hardness;
            // Stored as given; vanilla clamps a negative resistance to 0, while this stub keeps
            // it.
            this.resistance = resistance;
            return this;
        }

        public Properties func_222380_e() {
            noDrops = true;
            return this;
        }

        public Properties func_235838_a_(ToIntFunction<BlockState> light) {
            this.light = light;
            return this;
        }

        public Properties tileEntity(Supplier<? extends TileEntity> factory) {
            this.tileEntity = factory;
            return this;
        }
    }
}
