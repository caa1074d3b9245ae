// Stand-in for the Bukkit server API: fired by the stand-in server's console.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class BlockPlaceEvent extends PlayerEvent {
    /**
     * Holds only the player; Bukkit's also carries the placed block.
     */
    public BlockPlaceEvent(Player player) {
        super(player);
    }
}
