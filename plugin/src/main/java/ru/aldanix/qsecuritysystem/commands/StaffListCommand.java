/*
 * Answers any sender, console included. It gives either the empty message or a count and a
 * comma-separated list of the names from PunishmentManager.getActiveStaff, filled into the
 * stafflist messages.
 */
package ru.aldanix.qsecuritysystem.commands;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

/**
 * Handles /stafflist: names the online holders of qsecurity.staff.
 */
public class StaffListCommand implements CommandExecutor {

    private final QSecuritySystem plugin;

    public StaffListCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        List<String> staff = plugin.getPunishmentManager().getActiveStaff();
        if (staff.isEmpty()) {
            sender.sendMessage(plugin.getConfigManager().getMessage("stafflist.empty"));
            return true;
        }
        // For example, staff [Alex, Sam] fills <count> with 2 and <staff> with "Alex, Sam".
        sender.sendMessage(plugin.getConfigManager().getMessage("stafflist.list",
                "count", String.valueOf(staff.size()), "staff", String.join(", ", staff)));
        return true;
    }
}
