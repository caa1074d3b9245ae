// Stand-in for the Bukkit server API: the item kinds the plugin's menus use.
package org.bukkit;

public enum Material {
    PLAYER_HEAD,
    GREEN_WOOL,
    BLUE_WOOL,
    RED_WOOL
}
