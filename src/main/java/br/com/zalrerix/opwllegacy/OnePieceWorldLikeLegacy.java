/*
 * Mod entry point that creates deferred registers for items and blocks, declares one block and two
 * items on them, and wires both registers into the mod event bus in the constructor. Common setup
 * then queues world-gen bootstrap, compatibility module detection and Log Pose network
 * registration onto the main thread, in that order. A nested mod-bus subscriber registers the
 * custom world type under the id "one_piece", which client setup later looks up by that same id.
 */
package br.com.zalrerix.opwllegacy;

import br.com.zalrerix.opwllegacy.compat.CompatibilityManager;
import br.com.zalrerix.opwllegacy.item.KairosekiBoatItem;
import br.com.zalrerix.opwllegacy.item.LogPoseItem;
import br.com.zalrerix.opwllegacy.logpose.LogPoseNetwork;
import br.com.zalrerix.opwllegacy.worldgen.LegacyLightBlock;
import br.com.zalrerix.opwllegacy.worldgen.LegacyWorldgenRegistries;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceWorldType;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemGroup;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.world.ForgeWorldType;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(OnePieceWorldLikeLegacy.MOD_ID)
public final class OnePieceWorldLikeLegacy {
    public static final String MOD_ID = "opwllegacy";

    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
    /**
     * A RegistryObject is a lazy handle; calling get() on it works only after the block registry
     * event has filled it.
     */
    public static final RegistryObject<Block> LEGACY_LIGHT = BLOCKS.register("legacy_light", LegacyLightBlock::new);
    /**
     * The item is built inside a supplier, so the Properties chain (creative tab, stack size 1,
     * one more flag) runs during the item registry event, not at class load.
     */
    public static final RegistryObject<Item> LOG_POSE = ITEMS.register("log_pose", () -> new LogPoseItem(new Item.Properties().func_200916_a(ItemGroup.field_78040_i).func_200917_a(1).func_234689_a_()));
    public static final RegistryObject<Item> KAIROSEKI_BOAT = ITEMS.register("kairoseki_boat", () -> new KairosekiBoatItem(new Item.Properties().func_200916_a(ItemGroup.field_78029_e).func_200917_a(1)));

    public OnePieceWorldLikeLegacy() {
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.get();
        // Each register must be attached to the mod bus before the registry events fire, which is
        // why this happens in the constructor.
        ITEMS.register(context.getModEventBus());
        BLOCKS.register(context.getModEventBus());
        context.getModEventBus().addListener(this::commonSetup);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda to the main thread after the parallel setup phase; the
        // three calls run in the order written.
        event.enqueueWork(() -> {
            LegacyWorldgenRegistries.bootstrap();
            CompatibilityManager.initializeDetectedModules();
            LogPoseNetwork.register();
        });
    }

    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModRegistryEvents {
        private ModRegistryEvents() {
        }

        @SubscribeEvent
        public static void registerWorldType(RegistryEvent.Register<ForgeWorldType> event) {
            // The registry name must stay "one_piece": LegacyClientSetup fetches the world type by
            // exactly this id and throws if it is absent.
            OnePieceWorldType type = new OnePieceWorldType();
            type.setRegistryName(new ResourceLocation(MOD_ID, "one_piece"));
            event.getRegistry().register(type);
        }
    }
}
