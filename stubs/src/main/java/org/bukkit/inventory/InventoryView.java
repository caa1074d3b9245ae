// Stand-in for the Bukkit server API: an inventory as one player has it open.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;

    /**
     * Only the top inventory; Bukkit's view also has the player's bottom one.
     */
    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public String getTitle() {
        return top.getTitle();
    }
}
