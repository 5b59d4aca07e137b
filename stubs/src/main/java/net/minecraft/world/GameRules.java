// Stand-in for Minecraft 1.16.5's net.minecraft.world.GameRules (called members only).
package net.minecraft.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;

/** Named rule values of a server. */
public class GameRules {
    /** keepInventory. */
    public static final RuleKey<BooleanValue> field_223600_c = new RuleKey<>("keepInventory", false);
    public static final RuleKey<BooleanValue> field_223601_d = new RuleKey<>("rule_223601_d", false);

    private final Map<RuleKey<?>, BooleanValue> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends BooleanValue> T func_223585_a(RuleKey<T> key) {
        return (T) values.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue));
    }

    public boolean func_223586_b(RuleKey<BooleanValue> key) { return func_223585_a(key).get(); }

    /** Writes every rule that was read or set, by name. */
    public CompoundNBT write() {
        // Writes only the rules read or set so far, as boolean tags, whereas Minecraft writes
        // every rule, each as a string such as "true".
        CompoundNBT tag = new CompoundNBT();
        for (Map.Entry<RuleKey<?>, BooleanValue> e : values.entrySet()) tag.func_74757_a(e.getKey().name, e.getValue().value);
        return tag;
    }

    public void read(CompoundNBT tag) {
        for (RuleKey<BooleanValue> key : java.util.Arrays.asList(field_223600_c, field_223601_d)) {
            if (tag.func_74764_b(key.name)) func_223585_a(key).value = tag.func_74767_n(key.name);
        }
    }

    /** The key of a rule with its default. */
    public static final class RuleKey<T> {
        private final String name;
        private final boolean defaultValue;

        RuleKey(String name, boolean defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public String name() { return name; }

        @Override
        public String toString() { return name; }
    }

    /** A boolean rule value. */
    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public boolean get() { return value; }

        /**
         * The server argument is ignored; Minecraft uses it to run the rule's change callback.
         */
        public void func_223570_a(boolean value, MinecraftServer server) { this.value = value; }
    }
}
