/*
 * Collects optional compatibility modules in a static list and, on the first
 * initializeDetectedModules call, initializes and logs each one whose required mod id ModList
 * reports as loaded. Both mutating methods synchronize on the class and share the initialized
 * flag. Every register must therefore come before initialization or it throws, and repeat
 * initialize calls return at once.
 */
package br.com.zalrerix.opwllegacy.compat;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.fml.ModList;

/**
 * Keeps optional native-mod support behind explicit mod-loaded checks; registration closes once
 * the detected modules have been initialized.
 */
public final class CompatibilityManager {
    private static final List<OptionalCompatibilityModule> MODULES = new ArrayList<>();
    private static boolean initialized;

    private CompatibilityManager() {
    }

    public static synchronized void register(OptionalCompatibilityModule module) {
        if (initialized) {
            throw new IllegalStateException("Compatibility registration is already closed");
        }
        MODULES.add(module);
    }

    public static synchronized void initializeDetectedModules() {
        if (initialized) {
            return;
        }
        // Set before the loop so that a module calling register from its initialize hits the
        // closed check rather than changing the list while it is iterated.
        initialized = true;
        for (OptionalCompatibilityModule module : MODULES) {
            if (ModList.get().isLoaded(module.requiredModId())) {
                module.initialize();
                OnePieceWorldLikeLegacy.LOGGER.info("Enabled optional compatibility for {}", module.requiredModId());
            }
        }
    }

    public static List<OptionalCompatibilityModule> registeredModules() {
        // Read-only view over the live list rather than a snapshot.
        return Collections.unmodifiableList(MODULES);
    }
}
