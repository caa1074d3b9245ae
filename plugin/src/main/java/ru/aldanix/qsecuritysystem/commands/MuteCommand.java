/*
 * Handles the mute command: after the sender, permission and argument checks it finds the target
 * online or keeps just the typed name. It reads an optional duration from the second argument,
 * joins the remaining arguments into a reason, and passes everything to the punishment manager.
 * Offline targets are muted by name under a built identifier, and only an online target gets the
 * direct message at the end.
 */
package ru.aldanix.qsecuritysystem.commands;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;
import ru.aldanix.qsecuritysystem.util.DurationUtil;

public class MuteCommand implements CommandExecutor {

    private final QSecuritySystem plugin;

    public MuteCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§7Only players can use this command");
            return true;
        }
        Player moderator = (Player) sender;

        if (!moderator.hasPermission("qsecurity.mute")) {
            moderator.sendMessage("§7You do not have permission to use this command");
            return true;
        }

        if (args.length == 0) {
            moderator.sendMessage("§7Usage: /mute <player> [duration] [reason] [-s]");
            return true;
        }

        // An exact name, in any case, finds the online target, and the target's own spelling is
        // stored so that lookups by name find the mute.
        Player target = Bukkit.getPlayerExact(args[0]);
        String targetName = target != null ? target.getName() : args[0];
        
        // The staff check needs the player online; an offline name is muted without any permission
        // check.
        if (target != null && (target.hasPermission("qsecurity.ban") || target.hasPermission("qsecurity.mute") || 
            target.hasPermission("qsecurity.kick") || target.hasPermission("qsecurity.check"))) {
            moderator.sendMessage(plugin.getConfigManager().getMessage("errors.cannot-interact-with-staff"));
            return true;
        }
        
        // Offline targets get an identifier built from the name, such as "offline-Steve", because
        // no UUID is looked up for them.
        String targetUUID = target != null ? target.getUniqueId().toString() : "offline-" + targetName;

        // Integer.MAX_VALUE marks a permanent mute; it is stored as 0
        int durationSeconds = Integer.MAX_VALUE;
        String reason = "";
        boolean silent = false;

        int reasonStartIndex = 1;
        if (args.length > 1) {
            // The second argument counts as a duration only when DurationUtil.parse returns
            // non-null, and the reason then starts at index 2. Otherwise that argument starts the
            // reason and the mute stays permanent, so "/mute Steve spam" gives a permanent mute
            // with the reason "spam".
            Integer parsedDuration = DurationUtil.parse(args[1]);
            if (parsedDuration != null) {
                durationSeconds = parsedDuration;
                reasonStartIndex = 2;
            } else {
                reasonStartIndex = 1;
                durationSeconds = Integer.MAX_VALUE;
            }
        }

        if (reasonStartIndex < args.length) {
            StringBuilder reasonBuilder = new StringBuilder();
            for (int i = reasonStartIndex; i < args.length; i++) {
                if (!args[i].equalsIgnoreCase("-s")) {
                    if (reasonBuilder.length() > 0) reasonBuilder.append(" ");
                    reasonBuilder.append(args[i]);
                }
            }
            reason = reasonBuilder.toString().trim();
        }

        for (String arg : args) {
            if (arg.equalsIgnoreCase("-s")) {
                silent = true;
                break;
            }
        }

        if (reason.isEmpty()) {
            reason = plugin.getConfigManager().getConfig().getString("defaults.reason", "Not specified");
        }

        // The manager receives 0 for a permanent mute and the parsed seconds otherwise.
        plugin.getPunishmentManager().mutePlayer(targetName, targetUUID, 
            durationSeconds == Integer.MAX_VALUE ? 0 : durationSeconds, reason, silent, moderator.getName());
        
        // Only an online target gets this message, and the silent flag is not consulted here.
        if (target != null) {
            target.sendMessage("§7You are muted for " + (durationSeconds == Integer.MAX_VALUE ? "forever" : DurationUtil.format(durationSeconds)));
        }
        return true;
    }


}
