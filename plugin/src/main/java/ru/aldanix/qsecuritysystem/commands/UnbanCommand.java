/*
 * Lifts a player ban by taking the target name and an optional free-text reason, and recording the
 * moderator as the player's name or "Console". It then checks for an active ban, deletes the BAN
 * punishment, writes an UNBAN audit entry and resolves the announcement text from the
 * "unban.success" config message. The order matters: nothing is removed or logged unless an active
 * ban was found first.
 */
package ru.aldanix.qsecuritysystem.commands;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

/**
 * Handles /unban. The ban lookup and removal run off the main thread, and lifting the name from the
 * server's ban list, where /ban put it, and the staff broadcast are scheduled back onto it.
 */
public class UnbanCommand implements CommandExecutor {
    
    private final QSecuritySystem plugin;
    
    public UnbanCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("qsecurity.unban")) {
            sender.sendMessage("§7You do not have permission to use this command");
            return true;
        }
        
        if (args.length == 0) {
            sender.sendMessage("§7Usage: /unban <player> [unban reason]");
            return true;
        }
        
        String targetName = args[0];
        String reason = "Unbanned by administrator";
        
        // Arguments after the name are joined with single spaces, so "/unban Steve spam was false"
        // gives the reason "spam was false". If the joined text trims to empty, the default reason
        // is put back.
        if (args.length > 1) {
            StringBuilder reasonBuilder = new StringBuilder();
            for (int i = 1; i < args.length; i++) {
                if (reasonBuilder.length() > 0) {
                    reasonBuilder.append(" ");
                }
                reasonBuilder.append(args[i]);
            }
            reason = reasonBuilder.toString().trim();
            if (reason.isEmpty()) {
                reason = "Unbanned by administrator";
            }
        }
        
        // These are final copies so the lambdas below can capture them. Any sender that is not a
        // Player, such as the console or a command block, is recorded as "Console".
        final String finalReason = reason;
        final String moderatorName = sender instanceof Player ? sender.getName() : "Console";
        
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            Map<String, Object> activeBan = plugin.getDatabaseManager().getActiveBan(targetName);
            // A null result means no active ban, and the task stops before anything is removed,
            // logged or announced.
            if (activeBan == null) {
                sender.sendMessage("§7Player §4" + targetName + " §7is not banned");
                return;
            }
            
            plugin.getDatabaseManager().removePunishment(targetName, "BAN");
            
            Map<String, Object> details = new HashMap<>();
            details.put("reason", finalReason);
            plugin.getAuditLogManager().logAction("UNBAN", moderatorName, targetName, details);
            
            String msg = plugin.getConfigManager().getMessage("unban.success",
                    "player", targetName,
                    "moderator", moderatorName,
                    "reason", finalReason);
            
            // If the config has no usable text for the key, this built-in message is used instead.
            if (msg == null || msg.isEmpty()) {
                msg = "§7Player §a" + targetName + " §7has been unbanned by moderator §a" + moderatorName;
            }
            
            final String finalMsg = msg;
            Bukkit.getScheduler().runTask(plugin, () -> {
                Bukkit.getBanList(BanList.Type.NAME).pardon(targetName);
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Only online players with qsecurity.staff see the announcement.
                    if (p.hasPermission("qsecurity.staff")) {
                        p.sendMessage(finalMsg);
                    }
                }
                
                // A non-player sender is never in the online-player list, so it is told here
                // instead. A player sender hears about it only through the staff loop above.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(finalMsg);
                }
            });
        });
        
        return true;
    }
}
