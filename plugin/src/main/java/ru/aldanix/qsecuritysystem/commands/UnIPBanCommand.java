/*
 * Handles /unipban by checking the sender's permission and that an IP was given, then asking the
 * database manager whether that IP is banned. If it is, the ban is removed, an IP_UNBAN audit
 * entry is written with the sender's name and a fixed "Manual unban" reason, and the sender gets a
 * confirmation. All of this runs in order on the thread that dispatched the command, so the audit
 * entry is written only after removal has been requested.
 */
package ru.aldanix.qsecuritysystem.commands;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

public class UnIPBanCommand implements CommandExecutor {
    
    private final QSecuritySystem plugin;
    
    public UnIPBanCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch returns true, so Bukkit never falls back to printing the command's usage
        // text from the plugin description.
        if (!sender.hasPermission("qsecurity.unipban")) {
            sender.sendMessage("§7You do not have permission to use this command");
            return true;
        }
        
        if (args.length < 1) {
            sender.sendMessage("§7Usage: /unipban <ip>");
            return true;
        }
        
        // The argument is used exactly as typed, and any extra arguments after it are ignored.
        String ipAddress = args[0];
        
        if (!plugin.getDatabaseManager().isIPBanned(ipAddress)) {
            sender.sendMessage("§7IP §c" + ipAddress + " §7is not banned");
            return true;
        }
        
        plugin.getDatabaseManager().removeIPBanByIP(ipAddress);
        
        Map<String, Object> details = new HashMap<>();
        details.put("reason", "Manual unban");
        plugin.getAuditLogManager().logAction("IP_UNBAN", sender.getName(), ipAddress, details);
        
        sender.sendMessage("§7IP §c" + ipAddress + " §7has been unbanned");
        
        return true;
    }
}
