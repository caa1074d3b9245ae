// Stand-in for the Bukkit server API: a main thread driven by a tick clock, and one async worker.
package org.bukkit.scheduler;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public class BukkitScheduler {
    private final StandInServer server;
    private final PriorityQueue<BukkitTask> due = new PriorityQueue<>(
            Comparator.comparingLong((BukkitTask task) -> task.due).thenComparingLong(task -> task.order));
    private final ExecutorService async = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Server async worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private long order;
    private int asyncPending;

    public BukkitScheduler(StandInServer server) {
        this.server = server;
    }

    /**
     * A delay of 0 runs at the next settle within the current tick, where Bukkit runs the task on
     * the next server tick.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    /**
     * All asynchronous tasks share one worker thread and run one at a time, unlike Bukkit's pool
     * of threads.
     */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable body) {
        BukkitTask task;
        synchronized (this) {
            task = new BukkitTask(plugin, body, currentTick, 0, order++);
            asyncPending++;
        }
        async.execute(() -> {
            try {
                if (!task.isCancelled()) {
                    body.run();
                }
            } catch (Throwable error) {
                server.logError("Asynchronous task of " + plugin.getName() + " failed", error);
            } finally {
                synchronized (this) {
                    asyncPending--;
                    notifyAll();
                }
            }
        });
        return task;
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable body, long delay, long period) {
        BukkitTask task = new BukkitTask(plugin, body, currentTick + Math.max(0, delay), period, order++);
        due.add(task);
        return task;
    }

    /**
     * Only queued main-thread tasks are dropped, and their handles keep reporting not cancelled;
     * Bukkit cancels the plugin's asynchronous tasks too and marks every one cancelled.
     */
    public synchronized void cancelTasks(Plugin plugin) {
        due.removeIf(task -> task.owner == plugin);
    }

    /**
     * Runs on the calling (main) thread every task due by the current tick, and waits for the
     * asynchronous ones, until nothing that is due is left.
     */
    public void settle() {
        while (true) {
            BukkitTask next;
            synchronized (this) {
                while (asyncPending > 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                next = due.peek();
                if (next == null || next.due > currentTick) {
                    return;
                }
                due.poll();
            }
            if (next.isCancelled()) {
                continue;
            }
            try {
                next.body.run();
            } catch (Throwable error) {
                server.logError("Task of " + next.owner.getName() + " failed", error);
            }
            if (next.period > 0 && !next.isCancelled()) {
                synchronized (this) {
                    next.due += next.period;
                    due.add(next);
                }
            }
        }
    }

    /** Advances the clock one tick at a time, settling the work of each. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            synchronized (this) {
                currentTick++;
            }
            settle();
        }
    }

    public void shutdown() {
        async.shutdownNow();
    }
}
