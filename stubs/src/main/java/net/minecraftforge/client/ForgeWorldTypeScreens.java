// Stand-in for Forge 1.16.5's net.minecraftforge.client.ForgeWorldTypeScreens (options screen factories per world type).
package net.minecraftforge.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screen.CreateWorldScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;
import net.minecraftforge.common.world.ForgeWorldType;

public class ForgeWorldTypeScreens {
    private static final Map<ForgeWorldType, Factory> FACTORIES = new HashMap<>();

    public static synchronized void registerFactory(ForgeWorldType type, Factory factory) {
        FACTORIES.put(type, factory);
    }

    public static synchronized boolean hasFactory(ForgeWorldType type) {
        return type != null && FACTORIES.containsKey(type);
    }

    /** The screen the type's factory makes for the create-world screen, or null without a factory. */
    public static Screen createEditScreen(ForgeWorldType type, CreateWorldScreen parent, DimensionGeneratorSettings settings) {
        Factory factory;
        synchronized (ForgeWorldTypeScreens.class) {
            factory = type == null ? null : FACTORIES.get(type);
        }
        return factory == null ? null : factory.createEditScreen(parent, settings);
    }

    /** Makes the "customize" screen of a world type. */
    public interface Factory {
        Screen createEditScreen(CreateWorldScreen parent, DimensionGeneratorSettings settings);
    }
}
