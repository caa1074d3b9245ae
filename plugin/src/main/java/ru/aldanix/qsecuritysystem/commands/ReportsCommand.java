/*
 * Shows moderators a chest menu of reports. The command reads a status filter, "open" by default,
 * and fetches the matching reports from the database manager. It then either says there are none
 * or builds one player head per report. Each head carries the report's ID, reason and reporter in
 * its lore, and the menu holds at most 45 heads.
 */
package ru.aldanix.qsecuritysystem.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

public class ReportsCommand implements CommandExecutor {

    private final QSecuritySystem plugin;

    public ReportsCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§7Only players can use this command");
            return true;
        }
        Player player = (Player) sender;

        if (!player.hasPermission("qsecurity.reports")) {
            player.sendMessage("§7You do not have permission to use this command");
            return true;
        }

        String status = args.length > 0 ? args[0] : "open";

        // Runs on the main thread, so a slow database blocks the server while it runs; the status
        // argument is passed through as typed.
        List<Map<String, Object>> reports = plugin.getDatabaseManager().getReports(status);

        if (reports.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().getMessage("report.no-reports"));
            return true;
        }

        openReportsMenu(player, reports);
        return true;
    }

    private void openReportsMenu(Player viewer, List<Map<String, Object>> reports) {
        // The head count is capped at 45 and rounded up to whole rows of 9, with at least 27
        // slots: 10 reports give 2 rows, or 18 slots, raised to 27, while 45 or more give 45.
        int size = Math.min(reports.size(), 45);
        int rows = size / 9 + (size % 9 > 0 ? 1 : 0);
        int inventorySize = Math.max(rows * 9, 27);

        Inventory menu = Bukkit.createInventory(null, inventorySize, "§c§lReports");

        int slot = 0;
        // The loop also stops at slot 45 because the list can be longer than the menu; heads fill
        // slots in the order the database manager returned them.
        for (Map<String, Object> report : reports) {
            if (slot >= 45) break;

            String reportedName = (String) report.get("reported_name");
            String reason = (String) report.get("reason");
            String reporterName = (String) report.get("reporter_name");
            // Each report map must hold Strings under the name and reason keys and an Integer
            // under "id"; any other type makes these casts throw ClassCastException, and a null id
            // fails on unboxing.
            int reportId = (Integer) report.get("id");

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            
            // The skin is set only when the reported player is online under that exact name;
            // otherwise the head keeps the default skin, while the name still appears as the
            // display name.
            Player reported = Bukkit.getPlayerExact(reportedName);
            if (reported != null) {
                meta.setOwningPlayer(reported);
            }
            
            meta.setDisplayName("§b" + reportedName);

            List<String> lore = new ArrayList<>();
            lore.add("§7ID: §c" + reportId);
            lore.add("§7Reason: §e" + reason);
            lore.add("§7Reporter: §b" + reporterName);
            lore.add(" ");
            lore.add("§7Click to open menu");
            meta.setLore(lore);

            head.setItemMeta(meta);
            menu.setItem(slot, head);
            slot++;
        }

        viewer.openInventory(menu);
    }


}
