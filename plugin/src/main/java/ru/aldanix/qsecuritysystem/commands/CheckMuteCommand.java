/*
 * Handles /checkmute. It looks up the named player's active mute on a background thread and
 * replies in a single line with the reason, the duration (0 shown as permanent), the issuer, and a
 * silent marker, or says the player is not muted.
 */
package ru.aldanix.qsecuritysystem.commands;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;
import ru.aldanix.qsecuritysystem.util.DurationUtil;

public class CheckMuteCommand implements CommandExecutor {
    private final QSecuritySystem plugin;

    public CheckMuteCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("\u00A77Only players can use this command");
            return true;
        }

        if (!player.hasPermission("qsecurity.checkmute")) {
            player.sendMessage("\u00A77You do not have permission to use this command");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage("\u00A77Usage: /checkmute <player>");
            return true;
        }

        String targetName = args[0];
        
        // The lookup runs off the main thread, and the reply is sent from the background task.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            Map<String, Object> activeMute = plugin.getDatabaseManager().getActiveMute(targetName);
            
            if (activeMute != null) {
                // The map from getActiveMute must contain these keys with these exact boxed types,
                // or the casts fail inside the task.
                int duration = (int) activeMute.get("duration");
                String reason = (String) activeMute.get("reason");
                boolean silent = (boolean) activeMute.get("silent");
                String issuedBy = (String) activeMute.get("moderator");

                String message = "\u00A77Player \u00A74" + targetName + " \u00A77is muted";
                message += "\u00A77 | Reason: \u00A74" + reason;
                // A duration of 0 is the permanent-mute convention; any other value is formatted
                // by DurationUtil.format.
                message += "\u00A77 | Duration: " + (duration == 0 ? "Permanent" : DurationUtil.format(duration));
                message += "\u00A77 | Issued by: \u00A74" + issuedBy;
                if (silent) {
                    message += " \u00A77(Silent)";
                }
                
                player.sendMessage(message);
            } else {
                player.sendMessage("\u00A77Player \u00A74" + targetName + " \u00A77is not muted");
            }
        });
        
        return true;
    }
}
