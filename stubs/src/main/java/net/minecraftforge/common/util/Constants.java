// Stand-in for Forge 1.16.5's net.minecraftforge.common.util.Constants (NBT tag type ids used).
package net.minecraftforge.common.util;

public final class Constants {
    private Constants() {
    }

    public static final class NBT {
        public static final int TAG_STRING = 8;
        public static final int TAG_COMPOUND = 10;

        private NBT() {
        }
    }
}
