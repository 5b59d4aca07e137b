// Stand-in for Forge 1.16.5's net.minecraftforge.fml.event.lifecycle.GatherDataEvent.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraft.data.DataGenerator;
import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's, this stub offers no existing-file helper and no client, server or dev flags.
 */
public class GatherDataEvent extends Event {
    private final DataGenerator generator;
    private final boolean reports;

    public GatherDataEvent(DataGenerator generator, boolean reports) {
        this.generator = generator;
        this.reports = reports;
    }

    public DataGenerator getGenerator() {
        return generator;
    }

    public boolean includeReports() {
        return reports;
    }
}
