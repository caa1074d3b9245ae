package ru.aldanix.qsecuritysystem.commands;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

/**
 * Toggles spectator mode to watch another player, and teleports only when the target is far away.
 */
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
            // With no argument, spectators leave spectator mode; they always go to SURVIVAL,
            // whatever mode they had before.
            if (player.getGameMode() == GameMode.SPECTATOR) {
                player.setGameMode(GameMode.SURVIVAL);
                player.sendMessage(plugin.getConfigManager().getMessage("spec.exited"));
            } else {
                player.sendMessage("§7Usage: /spec <player>");
            }
            return true;
        }

        String targetName = args[0];
        Player target = Bukkit.getPlayer(targetName);

        if (target == null) {
            player.sendMessage(plugin.getConfigManager().getMessage("spec.player-not-found", "player", targetName));
            return true;
        }

        // Compares references; Bukkit returns the same Player object for the same online player.
        if (target == player) {
            player.sendMessage(plugin.getConfigManager().getMessage("spec.cannot-spectate-self"));
            return true;
        }

        player.setGameMode(GameMode.SPECTATOR);
        
        // The world is checked first, because distance across different worlds throws
        // IllegalArgumentException.
        if (!player.getWorld().equals(target.getWorld()) || player.getLocation().distance(target.getLocation()) > 50) {
            player.teleport(target);
            player.sendMessage(plugin.getConfigManager().getMessage("spec.entered-teleported", "player", target.getName()));
        } else {
            player.sendMessage(plugin.getConfigManager().getMessage("spec.entered", "player", target.getName()));
        }

        return true;
    }
}
