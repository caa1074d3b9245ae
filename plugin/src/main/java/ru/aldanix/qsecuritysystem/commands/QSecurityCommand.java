/*
 * Handles /qsecurity, whose only subcommand is reload. It rereads the configuration through the
 * config manager, has the plugin refresh its runtime settings, and then confirms to the sender.
 */
package ru.aldanix.qsecuritysystem.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

public class QSecurityCommand implements CommandExecutor {
    private final QSecuritySystem plugin;

    public QSecurityCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage("Usage: /qsecurity reload");
            return true;
        }

        String sub = args[0];
        if (sub.equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("qsecurity.reload")) {
                sender.sendMessage("§7You do not have permission to use this command");
                return true;
            }

            // The configuration is loaded first so that reloadRuntimeConfigs works from the fresh
            // values.
            plugin.getConfigManager().loadConfig();
            plugin.reloadRuntimeConfigs();

            String msg = plugin.getConfigManager().getMessage("reload.success");
                // A null or empty result, or one that just repeats the key, means no message is
                // configured, so a fixed English text is sent instead.
                if (msg == null || msg.isEmpty() || msg.equals("reload.success")) {
                msg = "qSecuritySystem configuration has been reloaded";
            }
            sender.sendMessage(msg);
            return true;
        }

        sender.sendMessage("Unknown command. Usage: /qsecurity reload");
        return true;
    }
}
