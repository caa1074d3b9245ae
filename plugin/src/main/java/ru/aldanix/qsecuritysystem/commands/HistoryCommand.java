/*
 * Shows a player's punishment history, filtered by type and split into pages of seven, to a player
 * holding qsecurity.history. Arguments are parsed and checked on the main thread. An asynchronous
 * task then fetches the history from the punishment manager, filters and slices it, and schedules
 * a main-thread task that sends the lines. Each record is a map whose type, duration, reason,
 * silent, moderator and issued_at values are cast to fixed types, so the manager must supply them
 * in that shape.
 */
package ru.aldanix.qsecuritysystem.commands;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;
import ru.aldanix.qsecuritysystem.util.DurationUtil;

public class HistoryCommand implements CommandExecutor {

    private final QSecuritySystem plugin;
    /**
     * Entries shown per page, and also the divisor for the page count.
     */
    private static final int PAGE_SIZE = 7;

    public HistoryCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only Player senders pass, because every later reply goes through the cast Player
        // reference.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§7Only players can use this command");
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("qsecurity.history")) {
            player.sendMessage("§7You do not have permission to use this command");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage("§7Usage: /hist <player> [BAN|MUTE|KICK|ALL] [page]");
            return true;
        }

        String targetName = args[0];
        String typeFilter = "ALL";
        int page = 1;

        // Anything that parses as an int is taken as a page, so "/hist Steve 2" shows page 2 of
        // ALL. Numbers too large for an int fail the parse, fall through to the filter check and
        // are rejected as an unknown filter.
        if (args.length >= 2) {
            if (isInteger(args[1])) {
                page = Math.max(1, Integer.parseInt(args[1]));
            } else {
                typeFilter = args[1].toUpperCase();
                if (!typeFilter.equals("ALL") &&
                        !typeFilter.equals("BAN") &&
                        !typeFilter.equals("MUTE") &&
                        !typeFilter.equals("KICK")) {
                    player.sendMessage("§7Unknown filter. Use: BAN, MUTE, KICK, or ALL.");
                    return true;
                }
            }
        }

        // A third argument sets the page and overrides one given as the second argument; values
        // below 1 become 1.
        if (args.length >= 3) {
            if (!isInteger(args[2])) {
                player.sendMessage("§7Page must be a number.");
                return true;
            }
            page = Math.max(1, Integer.parseInt(args[2]));
        }

        final String finalTypeFilter = typeFilter;
        final int finalPage = page;

        // The fetch and filtering run off the main thread, and each message is sent from a task
        // scheduled back onto it with runTask.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Map<String, Object>> history = plugin.getPunishmentManager().getPlayerHistory(targetName);

            List<Map<String, Object>> filtered = new ArrayList<>();
            for (Map<String, Object> punishment : history) {
                String type = (String) punishment.get("type");

                // The filter was upper-cased and this comparison ignores case, so stored types
                // match in any case; ALL keeps every record.
                if (!finalTypeFilter.equals("ALL") && !finalTypeFilter.equalsIgnoreCase(type)) {
                    continue;
                }

                filtered.add(punishment);
            }

            if (filtered.isEmpty()) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    player.sendMessage("§7Punishment history for §4" + targetName + " §7is empty for filter §4" + finalTypeFilter);
                });
                return;
            }

            // Example: 15 records give ceil(15/7) = 3 pages, and a requested page 9 is clamped to
            // 3, giving fromIndex 14 and toIndex min(21, 15) = 15, so only the last record is
            // shown. The list is non-empty here, so totalPages is at least 1 and the indices stay
            // in range.
            int totalPages = (int) Math.ceil(filtered.size() / (double) PAGE_SIZE);
            int safePage = Math.min(finalPage, totalPages);
            int fromIndex = (safePage - 1) * PAGE_SIZE;
            int toIndex = Math.min(fromIndex + PAGE_SIZE, filtered.size());
            List<Map<String, Object>> pageSlice = filtered.subList(fromIndex, toIndex);

            // A new formatter is made for each request and used only by the single main-thread
            // task. The time is read once so that every row is judged against the same instant.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            long now = System.currentTimeMillis();

            Bukkit.getScheduler().runTask(plugin, () -> {
                player.sendMessage("\u00a77\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                player.sendMessage("§7History: §4" + targetName + " §7| Filter: §4" + finalTypeFilter + " §7| Page: §4" + safePage + "§7/§4" + totalPages);
                player.sendMessage("\u00a77\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");

                for (Map<String, Object> punishment : pageSlice) {
                    String type = (String) punishment.get("type");
                    int duration = (int) punishment.get("duration");
                    String reason = (String) punishment.get("reason");
                    boolean silent = (boolean) punishment.get("silent");
                    String moderator = (String) punishment.get("moderator");
                    long issuedAtMillis = (long) punishment.get("issued_at");

                    String durationStr;
                    String statusTag;

                    // Kicks show no duration, and a duration of 0 counts as permanent and always
                    // shows ACTIVE. Any other record is active while the current time is before
                    // issued_at plus the duration converted by DurationUtil.toMillis.
                    if (type.equals("KICK")) {
                        durationStr = "Kick";
                        statusTag = "§7[§eKICK§7]";
                    } else if (duration == 0) {
                        durationStr = "Permanent";
                        statusTag = "§7[§cACTIVE§7]";
                    } else {
                        durationStr = DurationUtil.format(duration);
                        long expiry = issuedAtMillis + DurationUtil.toMillis(duration);
                        if (now < expiry) {
                            statusTag = "§7[§cACTIVE§7]";
                        } else {
                            statusTag = "§7[§8EXPIRED§7]";
                        }
                    }

                    String silentStr = silent ? " §7[§cS§7]" : "";

                    String dateStr = sdf.format(new Date(issuedAtMillis));

                    // Any type other than BAN or MUTE gets the kick colour.
                    String typeColor = type.equals("BAN") ? "§4" : (type.equals("MUTE") ? "§6" : "§e");

                    player.sendMessage(statusTag + " " + typeColor + type + " §7| " + durationStr + " | §f" + reason + silentStr);
                    player.sendMessage("   §7By: §4" + moderator + " §7| " + dateStr);
                }

                player.sendMessage("\u00a77\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
            });
        });

        return true;
    }

    private boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
