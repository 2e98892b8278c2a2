/*
 * Runs Runnables after a given number of server ticks. schedule queues them in a shared
 * synchronized list. In the END phase of each server tick, the handler first calls tick on the
 * global GuiStorageSavedData, then counts every pending entry down and runs those whose count
 * reaches zero.
 */
package net.jalsanex.corewithstuff.gui.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GuiActionGraphScheduler {
    private static final List<Pending> PENDING = new ArrayList<>();

    private GuiActionGraphScheduler() {}

    public static void schedule(int delayTicks, Runnable task) {
        if (task == null) return;
        // Zero or negative delays run at once on the calling thread; a delay of 3 runs on the
        // third END tick after scheduling.
        if (delayTicks <= 0) { task.run(); return; }
        synchronized (PENDING) { PENDING.add(new Pending(delayTicks, task)); }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Furnace states of data-driven menus cook on the server tick.
        if (event.getServer() != null) GuiStorageSavedData.getGlobal(event.getServer()).tick(event.getServer().m_129783_());
        // Due tasks are collected under the lock and run afterwards, so a task that calls schedule
        // does not change PENDING while it is being iterated.
        List<Runnable> due = new ArrayList<>();
        synchronized (PENDING) {
            Iterator<Pending> it = PENDING.iterator();
            while (it.hasNext()) {
                Pending pending = it.next();
                if (--pending.ticks <= 0) { due.add(pending.task); it.remove(); }
            }
        }
        for (Runnable task : due) {
            // Each task's RuntimeException is logged and swallowed, so the remaining due tasks
            // still run.
            try { task.run(); }
            catch (RuntimeException error) {
                System.err.println("[CoreWithStuff] Visual GUI graph delayed task failed: " + error.getMessage());
                error.printStackTrace();
            }
        }
    }

    private static final class Pending { int ticks; final Runnable task; Pending(int ticks, Runnable task) { this.ticks = ticks; this.task = task; } }
}
