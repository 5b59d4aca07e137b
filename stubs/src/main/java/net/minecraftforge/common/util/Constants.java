// Stand-in for Forge 1.16.5's net.minecraftforge.common.util.Constants (NBT tag type ids used).
package net.minecraftforge.common.util;

public final class Constants {
    private Constants() {
    }

    public static final class NBT {
        public static final int TAG_INT = 3;
        public static final int TAG_STRING = 8;
        public static final int TAG_LIST = 9;
        public static final int TAG_COMPOUND = 10;
        public static final int TAG_LONG_ARRAY = 12;
        public static final int TAG_ANY_NUMERIC = 99;

        private NBT() {
        }
    }
}
