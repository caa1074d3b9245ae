// Stand-in for the Bukkit server API: a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final HumanEntity whoClicked;
    private final InventoryView view;
    private final int slot;

    public InventoryClickEvent(HumanEntity whoClicked, InventoryView view, int slot) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.slot = slot;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    /**
     * Reads only the top inventory here, whereas Bukkit's event also reports bottom-inventory
     * slots.
     */
    public ItemStack getCurrentItem() {
        return view.getTopInventory().getItem(slot);
    }
}
