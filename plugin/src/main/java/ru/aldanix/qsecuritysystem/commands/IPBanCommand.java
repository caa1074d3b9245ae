/*
 * Bans an IP address given directly or resolved from a player name, saves the ban, writes an audit
 * entry and kicks each online player connecting from that address. An argument matching the dotted
 * four-number pattern is used unchanged. Otherwise the address stored in the database for that
 * name is tried first, then the address of an online player with exactly that name.
 */
package ru.aldanix.qsecuritysystem.commands;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

public class IPBanCommand implements CommandExecutor {

    private final QSecuritySystem plugin;

    public IPBanCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("qsecurity.ipban")) {
            sender.sendMessage("§7You do not have permission to use this command");
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage("§7Usage: /ipban <ip|player> [reason]");
            return true;
        }

        String target = args[0];
        String reason = "Not specified";

        // Every argument after the target is joined with single spaces to form the reason; with no
        // such arguments the default reason is kept.
        if (args.length > 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < args.length; i++) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(args[i]);
            }
            reason = sb.toString();
        }

        String ipAddress = target;
        // Text that fails the pattern is treated as a player name, and if neither lookup yields an
        // address the command stops before anything is saved.
        if (!isValidIP(target)) {
            ipAddress = plugin.getDatabaseManager().getIPByPlayer(target);
            
            // Fallback for online players if not in DB yet
            if (ipAddress == null) {
                Player online = Bukkit.getPlayerExact(target);
                if (online != null && online.getAddress() != null) {
                    ipAddress = online.getAddress().getAddress().getHostAddress();
                }
            }

            if (ipAddress == null) {
                sender.sendMessage("§7Could not find an IP for player: §c" + target);
                return true;
            }
        }

        final String moderatorName = sender.getName();

        plugin.getDatabaseManager().saveIPBan(ipAddress, reason, moderatorName, 0);
        
        Map<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        plugin.getAuditLogManager().logAction("IP_BAN", moderatorName, ipAddress, details);

        // Kick all online players with this IP
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getAddress() != null) {
                String pIP = p.getAddress().getAddress().getHostAddress();
                if (pIP.equals(ipAddress)) {
                    p.kickPlayer("§7Your IP has been banned.\n§7Reason: §4" + reason);
                }
            }
        }

        sender.sendMessage("§7IP §c" + ipAddress + " §7has been banned. Reason: §c" + reason);

        return true;
    }

    private boolean isValidIP(String s) {
        return s.matches("^(\\d{1,3}\\.){3}\\d{1,3}$");
    }
}
