// Stand-in for the Bukkit server API: a scheduled task that can be cancelled.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final Plugin owner;
    final Runnable body;
    final long period;
    final long order;
    long due;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable body, long due, long period, long order) {
        this.owner = owner;
        this.body = body;
        this.due = due;
        this.period = period;
        this.order = order;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
