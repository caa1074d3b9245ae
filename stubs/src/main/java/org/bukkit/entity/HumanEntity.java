// Stand-in for the Bukkit server API: what clicks and closes an inventory.
package org.bukkit.entity;

public interface HumanEntity {
    String getName();
}
