// Stand-in for the Bukkit server API: an event; the server honours a cancel where one means something.
package org.bukkit.event;

/**
 * Every event here can be cancelled; in Bukkit only events that implement Cancellable can.
 */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
