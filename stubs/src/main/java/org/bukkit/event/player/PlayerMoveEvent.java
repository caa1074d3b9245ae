// Stand-in for the Bukkit server API: fired by the stand-in server's console.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent {
    /**
     * No from or to location here; Bukkit handlers can read both and change the destination with
     * setTo.
     */
    public PlayerMoveEvent(Player player) {
        super(player);
    }
}
