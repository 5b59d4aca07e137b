// Stand-in for Minecraft 1.16.5's net.minecraft.entity.ai.attributes.Attributes (called members only).
package net.minecraft.entity.ai.attributes;

import net.minecraft.util.ResourceLocation;

public final class Attributes {
    /**
     * In this stub these are plain attributes with no range, while in the game max health is
     * clamped to 1..1024 and attack damage to 0..2048.
     */
    public static final Attribute field_233818_a_ = make("max_health", 20.0D);
    public static final Attribute field_233823_f_ = make("attack_damage", 2.0D);

    private Attributes() {
    }

    private static Attribute make(String name, double value) {
        return new Attribute("attribute.name.generic." + name, value).setRegistryName(new ResourceLocation("minecraft", "generic." + name));
    }
}
