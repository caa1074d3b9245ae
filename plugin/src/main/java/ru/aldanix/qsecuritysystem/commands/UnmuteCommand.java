/*
 * Lifts a mute after checking the sender's permission and that a target name was given. The reason
 * is built from the trailing arguments, with a default used when there are none or they are blank.
 * An asynchronous task then checks the database for an active mute. If one exists, it schedules
 * the punishment manager's unmute on the main thread with the target, reason and moderator name.
 * This class removes, logs and announces nothing itself; it only decides whether to call
 * unmutePlayer and with what values.
 */
package ru.aldanix.qsecuritysystem.commands;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

public class UnmuteCommand implements CommandExecutor {
    
    private final QSecuritySystem plugin;
    
    public UnmuteCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("qsecurity.unmute")) {
            sender.sendMessage("§7You do not have permission to use this command");
            return true;
        }
        
        if (args.length == 0) {
            sender.sendMessage("§7Usage: /unmute <player> [unmute reason]");
            return true;
        }
        
        String targetName = args[0];
        String reason = "Unmuted by administrator";
        
        // Words after the name are joined with single spaces, so "/unmute Steve appeal accepted"
        // gives "appeal accepted".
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
                reason = "Unmuted by administrator";
            }
        }
        
        final String finalReason = reason;
        // Non-player senders such as the console are passed on as "Console".
        final String moderatorName = sender instanceof Player ? sender.getName() : "Console";
        
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            Map<String, Object> activeMute = plugin.getDatabaseManager().getActiveMute(targetName);
            // When no mute is found, the sender is told from the async thread and nothing is
            // scheduled.
            if (activeMute == null) {
                sender.sendMessage("§7Player §4" + targetName + " §7is not muted");
                return;
            }
            
            // The unmute call is moved back onto the main server thread with runTask, after the
            // database lookup finished off it.
            Bukkit.getScheduler().runTask(plugin, () -> {
                plugin.getPunishmentManager().unmutePlayer(targetName, finalReason, moderatorName);
            });
        });
        
        return true;
    }
}
