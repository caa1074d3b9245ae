/*
 * Records a report and spreads it: the reporter gets a confirmation, every online holder of
 * qsecurity.reports gets one shared notice line, and Telegram is told when a notifier exists. The
 * target need not be online. An offline name is stored under an id built from the name as typed,
 * so reports on one offline name share that id, while an online player's reports use the real
 * UUID.
 */
package ru.aldanix.qsecuritysystem.commands;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

/**
 * Handles /report: stores an open report on a player, online or not, and tells the reporter and
 * every online holder of qsecurity.reports.
 */
public class ReportCommand implements CommandExecutor {

    private final QSecuritySystem plugin;

    public ReportCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player reporter)) {
            sender.sendMessage("§7Only players can use this command");
            return true;
        }

        if (!reporter.hasPermission("qsecurity.report")) {
            reporter.sendMessage("§7You do not have permission to use this command");
            return true;
        }

        // The name and at least one word of reason are both needed, so /report Steve alone gets
        // the usage message.
        if (args.length < 2) {
            reporter.sendMessage(plugin.getConfigManager().getMessage("report.usage"));
            return true;
        }

        // getPlayerExact matches only a whole name, so a partial name such as Ste takes the
        // offline branch and is stored as offline-Ste.
        Player target = Bukkit.getPlayerExact(args[0]);
        String targetName = target != null ? target.getName() : args[0];
        String targetUUID = target != null ? target.getUniqueId().toString() : "offline-" + targetName;
        // For example, args [Steve, spamming, ads] give the reason "spamming ads".
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        // The description stays empty, as the API's createReport stores it.
        plugin.getDatabaseManager().saveReport(targetUUID, targetName, reporter.getName(), reason, "");

        reporter.sendMessage(plugin.getConfigManager().getMessage("report.sent",
                "player", targetName, "reason", reason));
        String notice = plugin.getConfigManager().getMessage("report.new",
                "reporter", reporter.getName(), "player", targetName, "reason", reason);
        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (staff.hasPermission("qsecurity.reports")) {
                staff.sendMessage(notice);
            }
        }

        // Telegram notify: created report
        if (plugin.getTelegramNotifier() != null) {
            // The moderator slot gets "-" because nobody has handled the report yet, and the empty
            // extra adds no line.
            plugin.getTelegramNotifier().notifyReportEvent(
                    "REPORT_CREATED",
                    "-",
                    reporter.getName(),
                    targetName,
                    reason,
                    ""
            );
        }
        return true;
    }
}
