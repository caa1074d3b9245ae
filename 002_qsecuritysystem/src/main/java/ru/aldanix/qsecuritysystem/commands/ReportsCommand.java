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

/**
 * Opens a chest menu of reports with the status given as the first argument, "open" by default.
 */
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
        // The query runs on the main thread, so a slow database blocks the server while it runs.
        List<Map<String, Object>> reports = plugin.getDatabaseManager().getReports(status);

        if (reports.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().getMessage("report.no-reports"));
            return true;
        }

        openReportsMenu(player, reports);
        return true;
    }

    private void openReportsMenu(Player viewer, List<Map<String, Object>> reports) {
        // At most 45 reports are shown, five rows.
        int size = Math.min(reports.size(), 45);
        // Rounds up to whole rows: 10 reports gives 2 rows.
        int rows = (size / 9) + (size % 9 > 0 ? 1 : 0);
        // At least 3 rows; example: 10 reports gives 18 slots, which is raised to 27.
        int inventorySize = Math.max(rows * 9, 27);

        Inventory menu = Bukkit.createInventory(null, inventorySize, "§c§lReports");

        int slot = 0;
        for (Map<String, Object> report : reports) {
            if (slot >= 45) break;

            String reportedName = (String) report.get("reported_name");
            String reason = (String) report.get("reason");
            String reporterName = (String) report.get("reporter_name");
            // Requires the id value to be an Integer; a Long would throw ClassCastException.
            int reportId = (int) report.get("id");

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            
            Player reported = Bukkit.getPlayer(reportedName);
            // Skins are only set for online reported players; offline players get a plain head.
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
