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

/**
 * Handles /hist: lists a player's punishments, optionally filtered by type, PAGE_SIZE entries per
 * page.
 */
public class HistoryCommand implements CommandExecutor {

    private final QSecuritySystem plugin;
    private static final int PAGE_SIZE = 7;


    public HistoryCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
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

        // A numeric second argument is a page, not a filter, so "/hist name 2" means page 2 of
        // ALL.
        if (args.length >= 2) {
            if (isInteger(args[1])) {
                // Zero or negative pages clamp to 1; an oversized page is clamped later once the
                // total is known.
                page = Math.max(1, Integer.parseInt(args[1]));
            } else {
                typeFilter = args[1].toUpperCase();
                if (!typeFilter.equals("ALL") && !typeFilter.equals("BAN") &&
                    !typeFilter.equals("MUTE") && !typeFilter.equals("KICK")) {
                    player.sendMessage("§7Unknown filter. Use: BAN, MUTE, KICK, or ALL.");
                    return true;
                }
            }
        }

        // A third argument always overrides any page given in the second.
        if (args.length >= 3) {
            if (!isInteger(args[2])) {
                player.sendMessage("§7Page must be a number.");
                return true;
            }
            page = Math.max(1, Integer.parseInt(args[2]));
        }


        final String finalTypeFilter = typeFilter;
        final int finalPage = page;

        // The history lookup runs off the main thread; every message is sent back via runTask on
        // the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Map<String, Object>> history = plugin.getPunishmentManager().getPlayerHistory(targetName);
            
            List<Map<String, Object>> filtered = new ArrayList<>();
            for (Map<String, Object> punishment : history) {
                String type = (String) punishment.get("type");
                // The filter is already upper-cased, so the case-insensitive compare only covers
                // the stored type's case.
                if (!finalTypeFilter.equals("ALL") && !finalTypeFilter.equalsIgnoreCase(type)) continue;
                filtered.add(punishment);
            }

            if (filtered.isEmpty()) {
                Bukkit.getScheduler().runTask(plugin, () ->
                        player.sendMessage("§7Punishment history for §4" + targetName + " §7is empty for filter §4" + finalTypeFilter));
                return;
            }

            // Rounds up, e.g. 15 entries at 7 per page gives 3 pages, the last holding 1.
            int totalPages = (int) Math.ceil(filtered.size() / (double) PAGE_SIZE);
            // Requests past the end show the last page instead of an empty slice.
            int safePage = Math.min(finalPage, totalPages);
            int fromIndex = (safePage - 1) * PAGE_SIZE;
            int toIndex = Math.min(fromIndex + PAGE_SIZE, filtered.size());
            // subList is a view of filtered; this is fine because filtered is never modified after
            // this point.
            List<Map<String, Object>> pageSlice = filtered.subList(fromIndex, toIndex);

            // A fresh formatter per request, since SimpleDateFormat is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            // Taken once so every entry on the page is judged against the same instant.
            long now = System.currentTimeMillis();

            Bukkit.getScheduler().runTask(plugin, () -> {
                player.sendMessage("§7━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
                player.sendMessage("§7History: §4" + targetName + " §7| Filter: §4" + finalTypeFilter + " §7| Page: §4" + safePage + "§7/§4" + totalPages);
                player.sendMessage("§7━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");

                for (Map<String, Object> punishment : pageSlice) {
                    String type = (String) punishment.get("type");
                    // The casts assume the row map holds Integer, Boolean and Long values under
                    // these keys; another type throws ClassCastException.
                    int duration = (int) punishment.get("duration");
                    String reason = (String) punishment.get("reason");
                    boolean silent = (boolean) punishment.get("silent");
                    String moderator = (String) punishment.get("moderator");
                    long issuedAtMillis = (long) punishment.get("issued_at");

                    String durationStr;
                    String statusTag;

                    if (type.equals("KICK")) {
                        durationStr = "Kick";
                        statusTag = "§7[§eKICK§7]";
                    } else {
                        // A duration of 0 means permanent, so it is always shown as active.
                        if (duration == 0) {
                            durationStr = "Permanent";
                            statusTag = "§7[§cACTIVE§7]";
                        } else {
                            durationStr = DurationUtil.format(duration);
                            // Expiry is issue time plus duration, e.g. issued at 1000 ms with a 60
                            // s duration expires at 61000 ms.
                            long expiry = issuedAtMillis + DurationUtil.toMillis(duration);
                            if (now < expiry) {
                                statusTag = "§7[§cACTIVE§7]";
                            } else {
                                statusTag = "§7[§8EXPIRED§7]";
                            }
                        }
                    }

                    String silentStr = silent ? " §7[§cS§7]" : "";
                    String dateStr = sdf.format(new Date(issuedAtMillis));
                    String typeColor = type.equals("BAN") ? "§4" : (type.equals("MUTE") ? "§6" : "§e");

                    player.sendMessage(statusTag + " " + typeColor + type + " §7| " + durationStr + " | §f" + reason + silentStr);
                    player.sendMessage("   §7By: §4" + moderator + " §7| " + dateStr);
                }

                player.sendMessage("§7━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
            });
        });

        return true;
    }



    private boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
