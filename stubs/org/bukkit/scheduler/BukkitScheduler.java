// Stand-in for the Paper API, which cannot be had here: tasks run on the main thread at the tick they are
// due; they may be scheduled from any thread, and run no sooner than the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final Queue<BukkitTask> added = new ConcurrentLinkedQueue<>();
    private final List<BukkitTask> tasks = new ArrayList<>();

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0L, -1L);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        BukkitTask scheduled = new BukkitTask(plugin, task, Bukkit.getCurrentTick() + Math.max(1L, delay), period);
        added.add(scheduled);
        return scheduled;
    }

    public List<BukkitTask> getPendingTasks() {
        List<BukkitTask> pending = new ArrayList<>(tasks);
        pending.addAll(added);
        pending.removeIf(BukkitTask::isCancelled);
        return pending;
    }

    /** Runs the tasks due at this tick; called by the stand-in Server on its main thread. */
    public void mainThreadHeartbeat(int currentTick) {
        for (BukkitTask task = added.poll(); task != null; task = added.poll()) {
            tasks.add(task);
        }
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.isCancelled() || task.nextRun > currentTick) {
                continue;
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                task.cancel();
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
