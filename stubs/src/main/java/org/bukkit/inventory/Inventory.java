// Stand-in for the Bukkit server API: a chest of slots holding items.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : null;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** The title, then one line a filled slot: its number, item, name and lore. */
    public String describe() {
        StringBuilder text = new StringBuilder(title + " (" + items.length + " slots)");
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                ItemStack item = items[slot];
                text.append("\n  slot ").append(slot).append(": ").append(item.getType())
                        .append(' ').append(item.getItemMeta().getDisplayName())
                        .append(' ').append(item.getItemMeta().getLore());
            }
        }
        return text.toString();
    }
}
