/*
 * Runs the staff report GUI. A click on a player head in the "Reports" list reads the report ID
 * from its lore, loads the report from the database and opens a 27-slot action menu. That menu's
 * Approve, Spectate and Reject buttons each carry a "REPORT_ID:" lore line. Two maps shared by the
 * handlers act as a per-report lock: opening the action menu records the moderator against the
 * report, and a button action or closing the action menu releases it. Approve bans the reported
 * player and closes the report, Reject only closes it, and Spectate runs the spec command;
 * openings, approvals and rejections also go to Telegram when a notifier exists.
 */
package ru.aldanix.qsecuritysystem.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

public class InventoryListener implements Listener {

    private final QSecuritySystem plugin;
    /**
     * Moderator UUID to the ID of the report they picked in the list; the click handler falls back
     * to it when a clicked action item has no REPORT_ID lore line.
     */
    private final Map<UUID, Integer> viewingReport = new HashMap<>();
    /**
     * Reverse of viewingReport and the actual lock: while a report ID is present here, every other
     * moderator is refused that report until an action or closing the action menu removes the
     * entry.
     */
    private final Map<Integer, UUID> reportViewingModerator = new HashMap<>(); // Report ID -> Moderator UUID

    public InventoryListener(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST priority makes this run after lower-priority listeners, so its cancellation of
     * clicks in the two menus is the state later handlers see.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can act on reports; any other clicking entity is ignored.
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        // Check if it's the reports menu
        if (event.getView().getTitle().equals("§c§lReports")) {
            // Every click in the list is cancelled, including clicks on empty slots, so no item
            // can be taken out of the menu.
            event.setCancelled(true);

            ItemStack clicked = event.getCurrentItem();
            // An empty slot gives null or an amount of zero, leaving nothing to open.
            if (clicked == null || clicked.getAmount() == 0) {
                return;
            }

            // Only skull items count as report entries; clicks on any other item are cancelled and
            // otherwise ignored.
            if (clicked.getItemMeta() instanceof SkullMeta) {
                SkullMeta meta = (SkullMeta) clicked.getItemMeta();

                // Extract report ID from lore
                int reportId = extractReportId(meta.getLore());
                // extractReportId gives -1 for missing lore, no ID line, or an ID that does not
                // parse.
                if (reportId == -1) {
                    player.sendMessage("§cError: could not get report ID");
                    return;
                }

                // The report is read again from the database rather than taken from the item, so a
                // report closed since the list was built is caught here as null.
                Map<String, Object> report = plugin.getDatabaseManager().getReportById(reportId);
                if (report == null) {
                    player.sendMessage("§cError: report not found. It might have been handled by another moderator");
                    player.closeInventory();
                    return;
                }

                // A report another moderator has open stays theirs until they close it.
                UUID holder = reportViewingModerator.get(reportId);
                // Example: moderator A holds report 7; B clicking report 7 gets this error, while
                // A clicking it again passes because the holder is A.
                if (holder != null && !holder.equals(player.getUniqueId())) {
                    player.sendMessage("§cError: this report is being handled by another moderator");
                    return;
                }

                // The viewing entry lets the action-menu handler and onInventoryClose find this
                // moderator's report; openReportActionsMenu takes the lock itself.
                viewingReport.put(player.getUniqueId(), reportId);
                openReportActionsMenu(player, report);
            }
            return;
        }

        // Check if it's the actions menu
        if (event.getView().getTitle().contains("Report Action")) {
            // The title is matched with contains, not equals, so any view whose title includes
            // "Report Action" is treated as this menu; the list's title does not match.
            event.setCancelled(true);

            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getAmount() == 0) {
                return;
            }

            // Extract report ID from item metadata
            Integer reportId = null;

            // Try to get from item meta lore
            ItemMeta clickedMeta = clicked.getItemMeta();
            // Each button was built with a "REPORT_ID:<id>" lore line. The first such line that
            // parses wins, e.g. "REPORT_ID:42" gives 42; a malformed line is skipped and the
            // search continues.
            if (clickedMeta != null && clickedMeta.hasLore()) {
                for (String line : clickedMeta.getLore()) {
                    if (line != null && line.startsWith("REPORT_ID:")) {
                        try {
                            reportId = Integer.parseInt(line.replace("REPORT_ID:", "").trim());
                            break;
                        } catch (NumberFormatException ignored) {}
                    }
                }
            }

            // If not in meta lore, fall back to the report this player is viewing
            if (reportId == null) {
                // The player head in the middle slot has no REPORT_ID line, so clicks on it
                // resolve through this map.
                reportId = viewingReport.get(player.getUniqueId());
            }

            // With no ID from either source, e.g. after the viewing entry was cleared, nothing in
            // the menu can be acted on, so it is closed.
            if (reportId == null) {
                player.sendMessage("§cError: report not found");
                player.closeInventory();
                return;
            }

            // Check if report still exists in the database
            Map<String, Object> report = plugin.getDatabaseManager().getReportById(reportId);
            // The report may have been closed since the menu opened; both lock entries are dropped
            // so nothing stays held for a report that no longer exists.
            if (report == null) {
                player.sendMessage("§cError: report not found in database. It might have been handled by another moderator");
                reportViewingModerator.remove(reportId);
                viewingReport.remove(player.getUniqueId());
                player.closeInventory();
                return;
            }

            // Buttons are told apart by substrings of their display names; a click on the head
            // matches none of the three branches and leaves the lock in place.
            String displayName = clicked.getItemMeta().getDisplayName();
            String reportedName = (String) report.get("reported_name");
            String reason = (String) report.get("reason");

            // Each branch releases the lock and the viewing entry before closing the inventory, so
            // onInventoryClose then finds nothing left to remove.
            if (displayName.contains("Approve")) {
                approveReport(player, reportId, reportedName, (String) report.get("reported_uuid"), reason);
                reportViewingModerator.remove(reportId);
                viewingReport.remove(player.getUniqueId());
                player.closeInventory();
            } else if (displayName.contains("Spectate")) {
                // Spectate releases the report even when spectateReport finds the player offline,
                // so another moderator can pick it up.
                spectateReport(player, reportedName);
                reportViewingModerator.remove(reportId);
                viewingReport.remove(player.getUniqueId());
                player.closeInventory();
            } else if (displayName.contains("Reject")) {
                rejectReport(player, reportId, reportedName);
                reportViewingModerator.remove(reportId);
                viewingReport.remove(player.getUniqueId());
                player.closeInventory();
            }
        }
    }

    private void openReportActionsMenu(Player viewer, Map<String, Object> report) {
        // The title must keep containing "Report Action" for both the click and close handlers to
        // recognise this menu.
        Inventory menu = Bukkit.createInventory(null, 27, "§c§lReport Action");

        String reportedName = (String) report.get("reported_name");
        String reason = (String) report.get("reason");
        String reporterName = (String) report.get("reporter_name");
        // The report map must hold an Integer under "id"; the cast and unboxing throw otherwise.
        int reportId = (Integer) report.get("id");

        // Mark this report as being viewed by this moderator
        reportViewingModerator.put(reportId, viewer.getUniqueId());
        // Broadcast to staff that moderator opened this report
        String openedMsg = plugin.getConfigManager().getMessage("report.opened-announce",
                "moderator", viewer.getName(),
                "player", reportedName,
                "reason", reason);
        // The open announcement goes to every other online holder of qsecurity.reports, never back
        // to the viewer.
        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (staff.hasPermission("qsecurity.reports") && !staff.equals(viewer)) {
                staff.sendMessage(openedMsg);
            }
        }

        // Telegram notify: opened report
        if (plugin.getTelegramNotifier() != null) {
            // Skipped when the plugin has no Telegram notifier; the last argument identifies the
            // report as "ID: <id>".
            plugin.getTelegramNotifier().notifyReportEvent(
                    "REPORT_OPENED",
                    viewer.getName(),
                    reporterName,
                    reportedName,
                    reason,
                    "ID: " + reportId
            );
        }

        // Display player
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // A skin owner is set only if the reported player is online under that exact name;
        // otherwise the head has no owner.
        Player reported = Bukkit.getPlayerExact(reportedName);
        if (reported != null) {
            meta.setOwningPlayer(reported);
        }
        meta.setDisplayName("§b" + reportedName);
        List<String> infoLore = new ArrayList<>();
        infoLore.add("§7Reason: §e" + reason);
        infoLore.add("§7Reporter: §b" + reporterName);
        infoLore.add("§7Moderator: §6" + viewer.getName());
        meta.setLore(infoLore);
        head.setItemMeta(meta);
        // The head sits in slot 13, the centre of the 27-slot grid; Approve goes in 11, Spectate
        // in 15 and Reject in 24.
        menu.setItem(13, head);

        // Approve Report button
        ItemStack approve = new ItemStack(Material.GREEN_WOOL);
        ItemMeta approveMeta = approve.getItemMeta();
        approveMeta.setDisplayName("§a✓ Approve");
        List<String> approveLore = new ArrayList<>();
        approveLore.add("§7Player will be banned");
        // This line is what the click handler parses, so its prefix must match the "REPORT_ID:"
        // check there exactly.
        approveLore.add("REPORT_ID:" + reportId);
        approveMeta.setLore(approveLore);
        approve.setItemMeta(approveMeta);
        menu.setItem(11, approve);

        // Spectate button
        ItemStack spectate = new ItemStack(Material.BLUE_WOOL);
        ItemMeta spectateMeta = spectate.getItemMeta();
        spectateMeta.setDisplayName("§9◉ Spectate");
        List<String> spectateLore = new ArrayList<>();
        spectateLore.add("§7Enter spectator mode");
        spectateLore.add("REPORT_ID:" + reportId);
        spectateMeta.setLore(spectateLore);
        spectate.setItemMeta(spectateMeta);
        menu.setItem(15, spectate);

        // Reject Report button
        ItemStack reject = new ItemStack(Material.RED_WOOL);
        ItemMeta rejectMeta = reject.getItemMeta();
        rejectMeta.setDisplayName("§c✗ Reject");
        List<String> rejectLore = new ArrayList<>();
        rejectLore.add("§7Close report");
        rejectLore.add("REPORT_ID:" + reportId);
        rejectMeta.setLore(rejectLore);
        reject.setItemMeta(rejectMeta);
        menu.setItem(24, reject);

        viewer.openInventory(menu);
    }

    /**
     * Reads the list-entry format "§7ID: §c<number>". The first lore line containing "ID:" has
     * that prefix removed and the rest parsed, e.g. "§7ID: §c42" gives 42. Null lore, no matching
     * line, or a first matching line with any other prefix or trailing text gives -1; later lines
     * are not tried.
     */
    private int extractReportId(List<String> lore) {
        if (lore == null) return -1;
        for (String line : lore) {
            if (line.contains("ID:")) {
                try {
                    String id = line.replace("§7ID: §c", "");
                    return Integer.parseInt(id);
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    private void approveReport(Player moderator, int reportId, String reportedName, String reportedUUID, String reason) {
        // As the button's lore says, the reported player is banned, permanently and for the
        // report's reason.
        plugin.getPunishmentManager().banPlayer(reportedName, reportedUUID, 0, reason, false, moderator.getName());

        // The database close runs on an async scheduler thread, so it may not have finished when
        // the messages below are sent.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            plugin.getDatabaseManager().closeReport(reportId);
        });

        // Telegram notify: approved report
        if (plugin.getTelegramNotifier() != null) {
            plugin.getTelegramNotifier().notifyReportEvent(
                    "REPORT_APPROVED",
                    moderator.getName(),
                    "-",
                    reportedName,
                    reason,
                    "ID: " + reportId
            );
        }

        // Message moderator
        moderator.sendMessage(plugin.getConfigManager().getMessage("report.approved",
                "player", reportedName,
                "reason", reason));

        // Announce to all staff
        for (Player staff : Bukkit.getOnlinePlayers()) {
            // Every holder of qsecurity.reports gets the announcement, including the approving
            // moderator, who also received report.approved above.
            if (staff.hasPermission("qsecurity.reports")) {
                staff.sendMessage(plugin.getConfigManager().getMessage("report.approved-announce",
                        "moderator", moderator.getName(),
                        "player", reportedName,
                        "reason", reason));
            }
        }
    }

    private void spectateReport(Player moderator, String reportedName) {
        Player reported = Bukkit.getPlayerExact(reportedName);
        // The player must be online under this exact name; otherwise the moderator gets
        // report.player-not-found and no command runs.
        if (reported == null) {
            moderator.sendMessage(plugin.getConfigManager().getMessage("report.player-not-found",
                    "player", reportedName));
            return;
        }

        // Spectating is handed to a "spec" command run as the moderator, so the result depends on
        // that command and the moderator's right to use it.
        moderator.performCommand("spec " + reportedName);
    }

    private void rejectReport(Player moderator, int reportId, String reportedName) {
        // Rejecting applies no punishment; it only closes the report asynchronously, and Telegram
        // gets "-" for both the reporter and the reason.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            plugin.getDatabaseManager().closeReport(reportId);
        });

        // Telegram notify: rejected report
        if (plugin.getTelegramNotifier() != null) {
            plugin.getTelegramNotifier().notifyReportEvent(
                    "REPORT_REJECTED",
                    moderator.getName(),
                    "-",
                    reportedName,
                    "-",
                    "ID: " + reportId
            );
        }

        moderator.sendMessage(plugin.getConfigManager().getMessage("report.rejected",
                "player", reportedName));
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Closing the action menu, including from the click handler, drops this player's report
        // lock; the list closing as the action menu opens keeps it.
        if (event.getPlayer() instanceof Player && event.getView().getTitle().contains("Report Action")) {
            Player player = (Player) event.getPlayer();
            // Find report ID for this moderator and remove lock
            Integer reportId = viewingReport.get(player.getUniqueId());
            // The viewing entry may already be gone, e.g. after a button branch cleared it; then
            // there is no lock to release.
            if (reportId != null) {
                reportViewingModerator.remove(reportId);
            }
            viewingReport.remove(player.getUniqueId());
        }
    }
}
