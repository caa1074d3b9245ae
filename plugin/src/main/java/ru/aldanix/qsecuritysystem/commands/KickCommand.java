/*
 * Handles the kick command for players holding qsecurity.kick: it checks the sender, permission
 * and arguments, then finds an online target and refuses it if it holds any staff permission. It
 * then builds a reason and a silent flag and passes them to the punishment manager. Every path
 * returns true, so Bukkit never prints the command's own usage text.
 */
package ru.aldanix.qsecuritysystem.commands;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

public class KickCommand implements CommandExecutor {

    private final QSecuritySystem plugin;

    public KickCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§7Only players can use this command");
            return true;
        }
        Player moderator = (Player) sender;

        if (!moderator.hasPermission("qsecurity.kick")) {
            moderator.sendMessage("§7You do not have permission to use this command");
            return true;
        }

        if (args.length == 0) {
            moderator.sendMessage("§7Usage: /kick <player> [reason] [-s]");
            return true;
        }

        String targetName = args[0];
        // Bukkit.getPlayer also accepts a name prefix, so the kick is later issued under
        // target.getName(), the matched player's full name, not the typed text.
        Player target = Bukkit.getPlayer(targetName);

        if (target == null) {
            moderator.sendMessage("§7Player §4" + targetName + " §7must be online to kick. Status: §cOffline");
            return true;
        }


        // Any one of these four permissions protects the target, and this check runs before any
        // argument after the name is read.
        if (target.hasPermission("qsecurity.ban") || target.hasPermission("qsecurity.mute") || 
            target.hasPermission("qsecurity.kick") || target.hasPermission("qsecurity.check")) {
            moderator.sendMessage(plugin.getConfigManager().getMessage("errors.cannot-interact-with-staff"));
            return true;
        }

        String reason = "";
        boolean silent = false;

        if (args.length > 1) {
            StringBuilder reasonBuilder = new StringBuilder();
            // Starts at index 1 so the player name never becomes part of the reason; for example,
            // "/kick Steve -s being rude" yields the reason "being rude".
            for (int i = 1; i < args.length; i++) {
                // The silent flag is not part of the reason
                if (args[i].equalsIgnoreCase("-s")) continue;
                if (reasonBuilder.length() > 0) reasonBuilder.append(" ");
                reasonBuilder.append(args[i]);
            }
            reason = reasonBuilder.toString().trim();
        }

        // -s anywhere in the arguments, in any case, makes the kick silent, even when it is given
        // as the player name: "/kick name -s spam" is silent with reason "spam".
        for (String arg : args) {
            if (arg.equalsIgnoreCase("-s")) {
                silent = true;
                break;
            }
        }

        // An empty reason, from no extra arguments or only "-s", falls back to defaults.reason in
        // the config, or to "Not specified" when that key is absent.
        if (reason.isEmpty()) {
            reason = plugin.getConfigManager().getConfig().getString("defaults.reason", "Not specified");
        }

        plugin.getPunishmentManager().kickPlayer(target.getName(), reason, silent, moderator.getName());
        return true;
    }


}
