/*
 * Handles /check and its completion. The reserved word "confession" passes the player the sender
 * is checking to the check manager's confession handler. Any other argument names an online
 * non-staff player, and the command toggles a check on that player: it starts one, or ends one
 * that is already running. Completion suggests online names other than the sender, plus
 * "confession".
 */
package ru.aldanix.qsecuritysystem.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

public class CheckCommand implements CommandExecutor, TabCompleter {
    private final QSecuritySystem plugin;

    public CheckCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("\u00A77Only players can use this command");
            return true;
        }

        if (!player.hasPermission("qsecurity.check")) {
            player.sendMessage("\u00A77You do not have permission to use this command");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage("\u00A77Usage: /check <Player> [confession]");
            return true;
        }

        String targetName = args[0];

        // The reserved word is tested first, so a player actually named "confession" cannot be
        // targeted by /check.
        if ("confession".equalsIgnoreCase(targetName)) {
            // The check manager is looked up by the sender's name and returns the name of the
            // player that sender is checking, or null.
            String checkedPlayerName = plugin.getCheckManager().getPlayerCheckedBy(player.getName());
            if (checkedPlayerName != null) {
                Player checkedPlayer = Bukkit.getPlayer(checkedPlayerName);
                if (checkedPlayer != null) {
                    plugin.getCheckManager().handlePlayerConfession(checkedPlayer, player);
                    return true;
                }
            }
            
            player.sendMessage("\u00A77You are not currently checking any player");
            return true;
        }

        // Bukkit.getPlayer also matches the start of an online player's name, so a partial name
        // can select a target.
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            player.sendMessage("\u00A77Player \u00A74" + targetName + " \u00A77must be online");
            return true;
        }

        if (target.equals(player)) {
            player.sendMessage(plugin.getConfigManager().getMessage("check.cannot-check-self"));
            return true;
        }

        if (target.hasPermission("qsecurity.ban") || 
            target.hasPermission("qsecurity.mute") || 
            target.hasPermission("qsecurity.kick") ||
            target.hasPermission("qsecurity.check")) {
            player.sendMessage(plugin.getConfigManager().getMessage("errors.cannot-interact-with-staff"));
            return true;
        }

        // The toggle is decided by the target alone. /check on a player already in a check ends
        // that check, whichever moderator started it.
        if (plugin.getCheckManager().isPlayerInCheck(target.getName())) {
            plugin.getCheckManager().endCheck(target);
        } else {
            plugin.getCheckManager().startCheck(target, player);
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player player)) {
            return new ArrayList<>();
        }

        if (!player.hasPermission("qsecurity.check")) {
            return new ArrayList<>();
        }

        List<String> completions = new ArrayList<>();

        // Only the first argument is completed, by case-insensitive prefix, so an empty input
        // lists every other online player and "confession".
        if (args.length == 1) {
            String input = args[0].toLowerCase();
            
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getName().toLowerCase().startsWith(input) && !p.equals(player)) {
                    completions.add(p.getName());
                }
            }
            
            if ("confession".startsWith(input)) {
                completions.add("confession");
            }
        }

        return completions;
    }
}
