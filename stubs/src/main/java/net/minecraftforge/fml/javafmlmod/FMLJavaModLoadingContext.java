// Stand-in for Forge 1.16.5's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (the mod event bus).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    private static volatile FMLJavaModLoadingContext instance;
    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    /** The launcher calls it before constructing the mod. */
    public static void init(IEventBus modBus) {
        instance = new FMLJavaModLoadingContext(modBus);
    }

    public static FMLJavaModLoadingContext get() {
        if (instance == null) throw new IllegalStateException("FMLJavaModLoadingContext.init was not called");
        return instance;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
