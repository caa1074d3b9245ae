// Stand-in for the Bukkit server API: an inventory view was closed.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/**
 * Inherits a cancel flag, though Bukkit's close event cannot be cancelled.
 */
public class InventoryCloseEvent extends Event {
    private final HumanEntity player;
    private final InventoryView view;

    public InventoryCloseEvent(HumanEntity player, InventoryView view) {
        this.player = player;
        this.view = view;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public InventoryView getView() {
        return view;
    }
}
