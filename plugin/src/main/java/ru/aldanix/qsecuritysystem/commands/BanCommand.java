/*
 * Handles /ban. It parses the target, an optional duration, a free-text reason and a -s silent
 * flag, refuses targets online with staff permissions, then writes the ban both to Bukkit's name
 * ban list and through the punishment manager. Offline targets are keyed by a placeholder built
 * from their name instead of a UUID.
 */
package ru.aldanix.qsecuritysystem.commands;

import java.util.Date;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;
import ru.aldanix.qsecuritysystem.util.DurationUtil;

public class BanCommand implements CommandExecutor {
    private final QSecuritySystem plugin;

    public BanCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player moderator)) {
            sender.sendMessage("\u00A77Only players can use this command");
            return true;
        }

        if (!moderator.hasPermission("qsecurity.ban")) {
            moderator.sendMessage("\u00A77You do not have permission to use this command");
            return true;
        }

        if (args.length == 0) {
            moderator.sendMessage("\u00A77Usage: /ban <player> [duration] [reason] [-s]");
            return true;
        }

        // Only an exact name, in any case, finds the online target, whose own spelling is then
        // stored; a name that only begins an online player's name is banned as typed.
        Player target = Bukkit.getPlayerExact(args[0]);
        String targetName = target != null ? target.getName() : args[0];
        
        // Staff protection applies only to online targets; an offline name cannot be checked for
        // permissions here.
        if (target != null && (target.hasPermission("qsecurity.ban") || 
                              target.hasPermission("qsecurity.mute") || 
                              target.hasPermission("qsecurity.kick") ||
                              target.hasPermission("qsecurity.check"))) {
            moderator.sendMessage(plugin.getConfigManager().getMessage("errors.cannot-interact-with-staff"));
            return true;
        }
        
        // An offline target has no UUID available, so it is identified as "offline-" followed by
        // the typed name, e.g. "offline-Steve".
        String targetUUID = target != null ? target.getUniqueId().toString() : "offline-" + targetName;

        // Integer.MAX_VALUE is the sentinel for "no duration given", which later means a permanent
        // ban.
        int durationSeconds = Integer.MAX_VALUE;
        String reason = "";
        boolean silent = false;

        int reasonStartIndex = 1;
        
        if (args.length > 1) {
            // If args[1] does not parse as a duration (parse returns null), it becomes the first
            // word of the reason. For args [Steve, D, spam, -s], where D parses, the reason is
            // "spam" and the ban is silent.
            Integer parsedDuration = DurationUtil.parse(args[1]);
            if (parsedDuration != null) {
                durationSeconds = parsedDuration;
                reasonStartIndex = 2;
            }
        }
        
        if (reasonStartIndex < args.length) {
            StringBuilder reasonBuilder = new StringBuilder();
            for (int i = reasonStartIndex; i < args.length; i++) {
                // "-s" is dropped from the reason wherever it appears, in any case.
                if (!args[i].equalsIgnoreCase("-s")) {
                    if (reasonBuilder.length() > 0) {
                        reasonBuilder.append(" ");
                    }
                    reasonBuilder.append(args[i]);
                }
            }
            reason = reasonBuilder.toString().trim();
        }

        // The silent flag is found by scanning every argument, so -s may be placed anywhere.
        for (String arg : args) {
            if (arg.equalsIgnoreCase("-s")) {
                silent = true;
                break;
            }
        }
        
        if (reason.isEmpty()) {
            reason = plugin.getConfigManager().getConfig().getString("defaults.reason", "Not specified");
        }

        boolean permanent = durationSeconds == Integer.MAX_VALUE;
        Date expirationDate = null;
        if (!permanent) {
            // The expiry is the current time plus the duration converted to milliseconds by
            // DurationUtil.toMillis.
            long expirationMillis = System.currentTimeMillis() + DurationUtil.toMillis(durationSeconds);
            expirationDate = new Date(expirationMillis);
        }

        // A null expiration date makes Bukkit's name ban permanent.
        Bukkit.getBanList(BanList.Type.NAME).addBan(targetName, reason, expirationDate, moderator.getName());

        // The punishment manager receives 0 as the duration for a permanent ban, the same
        // convention /checkban uses to print it as permanent.
        plugin.getPunishmentManager().banPlayer(targetName, targetUUID, permanent ? 0 : durationSeconds, 
                                               reason, silent, moderator.getName());

        return true;
    }
}
