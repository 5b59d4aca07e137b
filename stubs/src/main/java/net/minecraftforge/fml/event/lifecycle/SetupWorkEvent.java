// Stand-in for the common base of Forge 1.16.5's mod setup events: work queued for the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public class SetupWorkEvent extends Event {
    private final List<Runnable> queued = new ArrayList<>();

    public synchronized void enqueueWork(Runnable work) {
        queued.add(work);
    }

    /** The launcher calls it on the main thread after posting the event; work runs in queue order. */
    public void runQueuedWork() {
        List<Runnable> work;
        synchronized (this) {
            work = new ArrayList<>(queued);
            queued.clear();
        }
        work.forEach(Runnable::run);
    }
}
