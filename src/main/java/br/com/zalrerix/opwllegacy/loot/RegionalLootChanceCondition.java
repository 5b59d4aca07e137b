/*
 * A loot condition that passes only in legacy worlds. It rolls the loot context's random float
 * against a clamped base chance, scaled by where the loot is generated. The origin comes from the
 * context's origin parameter, or else from the position of the context's entity, and Grand Line
 * positions raise the chance. The condition type is registered once during common setup, and the
 * nested serializer stores only the base chance in JSON.
 */
package br.com.zalrerix.opwllegacy.loot;

import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceGeography;
import br.com.zalrerix.opwllegacy.worldgen.RegionType;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import net.minecraft.entity.Entity;
import net.minecraft.loot.ILootSerializer;
import net.minecraft.loot.LootConditionType;
import net.minecraft.loot.LootContext;
import net.minecraft.loot.LootParameters;
import net.minecraft.loot.conditions.ILootCondition;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Scales a base loot chance by a regional multiplier in legacy worlds.
 */
@Mod.EventBusSubscriber(modid = "opwllegacy", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RegionalLootChanceCondition implements ILootCondition {
    /**
     * Set once by bootstrap and null until then; while it is null, func_230419_b_ throws.
     */
    private static LootConditionType type;
    private final float baseChance;

    public RegionalLootChanceCondition(float baseChance) {
        // Clamps to [0, 1] and maps NaN or an infinity to 0, so 1.5 becomes 1.0 and -0.2 becomes
        // 0.0.
        this.baseChance = Float.isFinite(baseChance) ? Math.max(0.0F, Math.min(1.0F, baseChance)) : 0.0F;
    }

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Registration goes through the setup event's work queue rather than running directly
        // inside the event handler.
        event.enqueueWork(RegionalLootChanceCondition::bootstrap);
    }

    /**
     * Synchronized together with the null check, so repeated or concurrent calls register the type
     * only once.
     */
    public static synchronized void bootstrap() {
        if (type == null) {
            type = Registry.func_218322_a(Registry.field_239704_ba_, new ResourceLocation("opwllegacy", "regional_loot_chance"), new LootConditionType(new Serializer()));
        }
    }

    public static IBuilder chance(float baseChance) {
        return () -> new RegionalLootChanceCondition(baseChance);
    }

    @Override
    public LootConditionType func_230419_b_() {
        if (type == null) {
            throw new IllegalStateException("Legacy loot condition not registered");
        }
        return type;
    }

    @Override
    public boolean test(LootContext context) {
        if (!LayerWorlds.isLegacy(context.func_202879_g())) {
            return false;
        }
        Vector3d origin = context.func_216031_c(LootParameters.field_237457_g_);
        if (origin == null) {
            Entity entity = context.func_216031_c(LootParameters.field_216281_a);
            if (entity != null) {
                origin = entity.func_213303_ch();
            }
        }
        // With no origin the multiplier is 1. For example, base 0.4 on a western Grand Line island
        // gives 0.8, while base 0.8 there gives 1.6, which is capped at 1 so the roll always
        // passes.
        double product = baseChance * (origin == null ? 1.0 : multiplier(context.func_202879_g(), origin.field_72450_a, origin.field_72449_c));
        return context.func_216032_b().nextFloat() < Math.min(1.0, product);
    }

    public static double multiplier(ServerWorld world, double x, double z) {
        if (!LayerWorlds.isLegacy(world)) {
            return 1.0;
        }
        // Island lookups always use the overworld's seed, so every dimension is matched against
        // the same island layout.
        ServerWorld overworld = world.func_73046_m().func_71218_a(World.field_234918_g_);
        IslandDefinition island = IslandCatalog.at(overworld.func_72905_C(), (int) Math.floor(x), (int) Math.floor(z), 0).orElse(null);
        boolean grand = island != null
                ? island.getRegion() == RegionType.GRAND_LINE
                : OnePieceGeography.regionAt((int) Math.floor(x), (int) Math.floor(z)) == RegionType.GRAND_LINE;
        // A Grand Line position scores 2.0 west of x = 0 and 1.5 otherwise. The island centre
        // decides when an island is found and the raw x decides when none is; any other region
        // gives 1.0.
        return grand ? ((island == null ? x : island.getCenterX()) < 0.0 ? 2.0 : 1.5) : 1.0;
    }

    /** JSON serializer for the base chance. */
    public static final class Serializer implements ILootSerializer<RegionalLootChanceCondition> {
        @Override
        public void func_230424_a_(JsonObject json, RegionalLootChanceCondition condition, JsonSerializationContext context) {
            json.addProperty("base_chance", condition.baseChance);
        }

        @Override
        public RegionalLootChanceCondition func_230423_a_(JsonObject json, JsonDeserializationContext context) {
            // A missing base_chance yields 0, which makes a condition that never passes.
            return new RegionalLootChanceCondition(json.has("base_chance") ? json.get("base_chance").getAsFloat() : 0.0F);
        }
    }
}
