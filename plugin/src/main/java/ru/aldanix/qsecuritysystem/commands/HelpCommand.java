/*
 * Prints a framed help menu to whoever runs the command, choosing its body by permission: holders
 * of qsecurity.staff see the moderation commands and everyone else sees only the report command.
 * It returns true on its single path, so the server never falls back to the command's registered
 * usage text.
 */
package ru.aldanix.qsecuritysystem.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

public class HelpCommand implements CommandExecutor {

    private final QSecuritySystem plugin;

    public HelpCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    /**
     * The label and arguments are ignored, so the same menu is sent whatever follows the command
     * name.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage("§8§m-----------------------------------------");
        sender.sendMessage("§6§l qSecuritySystem §7- §fHelp Menu");
        sender.sendMessage(" ");
        // One permission check splits the whole menu; a staff member who lacks a listed command's
        // own permission still sees that command here.
        if (sender.hasPermission("qsecurity.staff")) {
            sender.sendMessage(" §e/ban <player> [d] [r] [-s] §7- Ban player");
            sender.sendMessage(" §e/mute <player> [d] [r] [-s] §7- Mute player");
            sender.sendMessage(" §e/kick <player> [r] [-s] §7- Kick player");
            sender.sendMessage(" §e/unban/unmute <player> §7- Unpunish");
            sender.sendMessage(" §e/ipban <ip|player> [r] §7- IP Ban");
            sender.sendMessage(" §e/hist <player> [type] [page] §7- Punishment history");
            sender.sendMessage(" §e/check <player> §7- Start player check");
            sender.sendMessage(" §e/spec <player> §7- Spectate player");
            sender.sendMessage(" §e/v §7- Toggle vanish");
            sender.sendMessage(" §e/reports §7- View reports");
            sender.sendMessage(" §e/stafflist §7- Active staff");
            sender.sendMessage(" §e/qsecurity reload §7- Reload plugin");
        } else {
            sender.sendMessage(" §e/report <player> <reason> §7- Report a player");
        }
        sender.sendMessage(" ");
        sender.sendMessage("§8§m-----------------------------------------");
        return true;
    }
}
