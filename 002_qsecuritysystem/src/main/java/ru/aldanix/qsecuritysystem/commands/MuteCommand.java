package ru.aldanix.qsecuritysystem.commands;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;
import ru.aldanix.qsecuritysystem.util.DurationUtil;

/**
 * Mutes a player who may be offline; Integer.MAX_VALUE is used as the marker for no duration
 * given.
 */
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

        String targetName = args[0];
        Player target = Bukkit.getPlayer(targetName);

        // The staff check only runs for online targets; offline staff can be muted.
        if (target != null && (target.hasPermission("qsecurity.ban") || target.hasPermission("qsecurity.mute") || 
            target.hasPermission("qsecurity.kick") || target.hasPermission("qsecurity.check"))) {
            moderator.sendMessage(plugin.getConfigManager().getMessage("errors.cannot-interact-with-staff"));
            return true;
        }

        // Offline targets get a synthetic "offline-" key in place of a real UUID.
        String targetUUID = target != null ? target.getUniqueId().toString() : "offline-" + targetName;
        int durationSeconds = Integer.MAX_VALUE;
        String reason = "";
        boolean silent = false;
        int reasonStartIndex = 1;

        if (args.length > 1) {
            Integer parsedDuration = DurationUtil.parse(args[1]);
            // If the second argument is not a duration, it becomes the first word of the reason
            // and the mute is permanent.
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

        // The marker becomes 0, which is how permanent mutes are stored.
        plugin.getPunishmentManager().mutePlayer(targetName, targetUUID, durationSeconds == Integer.MAX_VALUE ? 0 : durationSeconds, reason, silent, moderator.getName());
        if (target != null) {
            // Only online targets get a message here.
            target.sendMessage("§7You are muted for " + (durationSeconds == Integer.MAX_VALUE ? "forever" : DurationUtil.format(durationSeconds)));
        }
        return true;
    }

}
