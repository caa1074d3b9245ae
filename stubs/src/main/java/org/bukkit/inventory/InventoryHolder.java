// Stand-in for the Bukkit server API: what owns an inventory; the plugin's menus have none.
package org.bukkit.inventory;

public interface InventoryHolder {
}
