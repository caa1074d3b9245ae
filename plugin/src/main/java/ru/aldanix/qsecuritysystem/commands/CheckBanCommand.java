/*
 * Handles /checkban. It looks up the target's active ban on a background thread and sends the
 * requester either a framed report or a not-banned line. The report gives the duration, with 0
 * meaning permanent, the reason, the silent flag, the issuing moderator, the issue date, and a
 * coarse "time ago" value.
 */
package ru.aldanix.qsecuritysystem.commands;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;
import ru.aldanix.qsecuritysystem.util.DurationUtil;

public class CheckBanCommand implements CommandExecutor {
    private final QSecuritySystem plugin;

    public CheckBanCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("\u00A77Only players can use this command");
            return true;
        }

        if (!player.hasPermission("qsecurity.checkban")) {
            player.sendMessage("\u00A77You do not have permission to use this command");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage("\u00A77Usage: /checkban <player>");
            return true;
        }

        // The name is passed to the database exactly as typed; the player does not need to be
        // online.
        String targetName = args[0];
        
        // The database query runs asynchronously so it does not block the main server thread, and
        // the replies are sent from that background task.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // A null result means there is no active ban. Otherwise the map must hold these keys
            // with exactly these boxed types, because the casts below unbox them directly.
            Map<String, Object> activeBan = plugin.getDatabaseManager().getActiveBan(targetName);
            
            if (activeBan != null) {
                int duration = (int) activeBan.get("duration");
                String reason = (String) activeBan.get("reason");
                boolean silent = (boolean) activeBan.get("silent");
                String moderator = (String) activeBan.get("moderator");
                long issuedAtMillis = (long) activeBan.get("issued_at");

                // A stored duration of 0 marks a permanent ban, matching what BanCommand passes
                // for bans without a duration.
                String durationStr = duration == 0 ? "\u00A7cНавсегда" : "\u00A74" + DurationUtil.format(duration);
                String silentStr = silent ? " \u00A77[\u00A7cТихо\u00A77]" : "";
                
                // The date is formatted in the server's default time zone.
                String dateStr = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(issuedAtMillis));

                long elapsedMillis = System.currentTimeMillis() - issuedAtMillis;
                // Elapsed time is broken into whole units. For example, 90,000,000 ms gives 1 day
                // (86,400,000 ms per day), and 5,400,000 ms gives 0 days and 1 hour.
                long elapsedDays = elapsedMillis / (24 * 3600 * 1000);
                long elapsedHours = (elapsedMillis / (3600 * 1000)) % 24;
                long elapsedMinutes = (elapsedMillis / (60 * 1000)) % 60;

                String timeAgoStr;
                // Only the largest nonzero unit is shown, so 1 day and 5 hours reads as "1 days
                // ago", and anything under a minute reads as "0 minutes ago".
                if (elapsedDays > 0) {
                    timeAgoStr = "\u00A77(" + elapsedDays + " days ago)";
                } else if (elapsedHours > 0) {
                    timeAgoStr = "\u00A77(" + elapsedHours + " hours ago)";
                } else {
                    timeAgoStr = "\u00A77(" + elapsedMinutes + " minutes ago)";
                }

                player.sendMessage("\u00A77\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                player.sendMessage("\u00A77Information of player \u00A74" + targetName);
                player.sendMessage("\u00A77\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                player.sendMessage("\u00A77Status: \u00A7c\u00A7lBANNED \u00A77(\u00A7aActive\u00A77)");
                player.sendMessage("\u00A77Durability: " + durationStr);
                player.sendMessage("\u00A77Reason: \u00A74" + reason);
                if (silent) {
                    player.sendMessage("\u00A77Type: \u00A7c\u00A7lSILENT\u00A7r" + silentStr);
                }
                player.sendMessage("\u00A77Issued by: \u00A74" + moderator);
                player.sendMessage("\u00A77Data: \u00A74" + dateStr + " " + timeAgoStr);
                player.sendMessage("\u00A77\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
            } else {
                player.sendMessage("\u00A77Player \u00A7a" + targetName + " \u00A77\u00A7l[\u00A7aNOT BANNED\u00A77\u00A7l]");
            }
        });
        
        return true;
    }
}
