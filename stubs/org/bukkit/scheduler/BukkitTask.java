// Stand-in for the Paper API, which cannot be had here: a task of the stand-in BukkitScheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public final class BukkitTask {
    final Runnable runnable;
    final long period;
    long nextRun;
    private final Plugin owner;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable runnable, long nextRun, long period) {
        this.owner = owner;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
