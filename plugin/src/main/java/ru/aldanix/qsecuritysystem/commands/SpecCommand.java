/*
 * Switches a moderator into or out of spectator mode. With no argument, a spectating player
 * returns to survival. With a player name, the sender becomes a spectator and is teleported only
 * when the target is far away or in another world.
 */
package ru.aldanix.qsecuritysystem.commands;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

public class SpecCommand implements CommandExecutor {

    private final QSecuritySystem plugin;

    public SpecCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§7Only players can use this command");
            return true;
        }
        Player player = (Player) sender;

        if (!player.hasPermission("qsecurity.spec")) {
            player.sendMessage("§7You do not have permission to use this command");
            return true;
        }

        if (args.length == 0) {
            // Leaving always sets SURVIVAL, whatever mode the player had before spectating.
            if (player.getGameMode() == GameMode.SPECTATOR) {
                player.setGameMode(GameMode.SURVIVAL);
                player.sendMessage(plugin.getConfigManager().getMessage("spec.exited"));
            } else {
                player.sendMessage("§7Usage: /spec <player>");
            }
            return true;
        }

        String targetName = args[0];
        // getPlayer accepts a name prefix, so messages use target.getName() rather than the typed
        // name.
        Player target = Bukkit.getPlayer(targetName);

        if (target == null) {
            player.sendMessage(plugin.getConfigManager().getMessage("spec.player-not-found", "player", targetName));
            return true;
        }

        // Catches the sender's own name or any prefix that resolves to the sender.
        if (target == player) {
            player.sendMessage(plugin.getConfigManager().getMessage("spec.cannot-spectate-self"));
            return true;
        }

        player.setGameMode(GameMode.SPECTATOR);
        
        // The world check runs first because Location.distance throws for locations in different
        // worlds; within 50 blocks the spectator stays in place, so at 30 blocks there is no
        // teleport, while at 60 the player is moved to the target.
        if (player.getWorld().equals(target.getWorld()) && player.getLocation().distance(target.getLocation()) <= 50) {
            player.sendMessage(plugin.getConfigManager().getMessage("spec.entered", "player", target.getName()));
        } else {
            player.teleport(target);
            player.sendMessage(plugin.getConfigManager().getMessage("spec.entered-teleported", "player", target.getName()));
        }
        return true;
    }


}
