/*
 * Tracks players under a cheat inspection, keyed by player name, across five concurrent
 * collections: membership, start time, moderator, and the repeating warning task and one-shot
 * timeout task. startCheck fills them, records the check in the database, tells staff and the
 * notifier, and schedules both tasks. endCheck clears every entry, cancels the tasks and closes
 * the database record. A disconnect or a confession bans the player and runs endCheck, while the
 * timeout task runs endCheck alone once the configured minutes pass.
 */
package ru.aldanix.qsecuritysystem.managers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

import ru.aldanix.qsecuritysystem.QSecuritySystem;
import ru.aldanix.qsecuritysystem.util.DurationUtil;

@SuppressWarnings("deprecation")
public class CheckManager {
    private final QSecuritySystem plugin;
    private final Set<String> playersInCheck = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final Map<String, BukkitTask> warningTasks = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, BukkitTask> timeoutTasks = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, Long> checkStartTimes = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Maps each checked player's name to the moderator's name. It is read to credit bans and
     * notifications, and searched by value in getPlayerCheckedBy.
     */
    private final Map<String, String> checkModerators = new java.util.concurrent.ConcurrentHashMap<>();

    public CheckManager(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    public void startCheck(Player player, Player moderator) {
        // A second check on the same name is refused with a message to the moderator, and the
        // existing check and its tasks stay untouched.
        if (isPlayerInCheck(player.getName())) {
            moderator.sendMessage(plugin.getConfigManager().getMessage("already-checking", "player", player.getName()));
            return;
        }

        playersInCheck.add(player.getName());
        checkStartTimes.put(player.getName(), System.currentTimeMillis());
        checkModerators.put(player.getName(), moderator.getName());

        // The database record is opened with both UUID and name, but endCheck closes it by name
        // only.
        plugin.getDatabaseManager().startCheck(player.getUniqueId().toString(), player.getName(), moderator.getName());

        // Telegram notification: check started
        if (plugin.getTelegramNotifier() != null) {
            plugin.getTelegramNotifier().notifyCheckEvent("CHECK_STARTED", moderator.getName(), player.getName(), "");
        }

        // Messages go out before scheduling. The warning timer therefore first repeats one full
        // interval after the warning that broadcastCheckMessage sends at once.
        broadcastCheckMessage(player, moderator);
        scheduleWarningTask(player);
        scheduleCheckTimeout(player);
    }

    public void endCheck(Player player) {
        // Ending a check that is not active returns at once, so a second call from the timeout or
        // disconnect path has no effect.
        if (!isPlayerInCheck(player.getName())) return;

        playersInCheck.remove(player.getName());
        checkStartTimes.remove(player.getName());
        // The moderator is taken while being removed, so the notification can still name them;
        // with no entry it reports System.
        String moderatorName = checkModerators.remove(player.getName());

        // Both tasks are cancelled, so no warning or timeout fires for this name after the check
        // ends, even if the same player is checked again later.
        BukkitTask warning = warningTasks.remove(player.getName());
        if (warning != null) warning.cancel();

        BukkitTask timeout = timeoutTasks.remove(player.getName());
        if (timeout != null) timeout.cancel();

        plugin.getDatabaseManager().endCheck(player.getName());

        // Telegram notification: check ended
        if (plugin.getTelegramNotifier() != null) {
            plugin.getTelegramNotifier().notifyCheckEvent("CHECK_ENDED", moderatorName != null ? moderatorName : "System", player.getName(), "");
        }

        String msg = plugin.getConfigManager().getMessage("check.ended", "player", player.getName());
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("qsecurity.staff")) {
                p.sendMessage(msg);
            }
        }
    }

    public void handlePlayerDisconnect(Player player) {
        if (isPlayerInCheck(player.getName())) {
            String reason = "Evasion of inspection (leaving the server)";
            // The ban lasts check.disconnect-ban-duration days, default 50, so 50 * 86400 =
            // 4,320,000 seconds, credited to the checking moderator.
            int days = plugin.getConfigManager().getConfig().getInt("check.disconnect-ban-duration", 50);
            int durationSeconds = days * 24 * 60 * 60;
            String moderatorName = checkModerators.getOrDefault(player.getName(), "System");

            plugin.getPunishmentManager().banPlayer(player.getName(), player.getUniqueId().toString(),
                    durationSeconds, reason, false, moderatorName);

            // Telegram notification: disconnect during check
            if (plugin.getTelegramNotifier() != null) {
                plugin.getTelegramNotifier().notifyCheckEvent("CHECK_DISCONNECT", moderatorName, player.getName(), reason);
            }

            String msg = plugin.getConfigManager().getMessage("check.disconnect", "player", player.getName());
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("qsecurity.staff")) {
                    p.sendMessage(msg);
                }
            }
            // endCheck runs after the ban so the moderator entry is still present above; it also
            // sends the CHECK_ENDED notification and the check.ended staff message.
            endCheck(player);
        }
    }

    private void scheduleWarningTask(Player player) {
        // check.warning-interval is in seconds and becomes ticks at 20 per second: the default 30
        // gives 600 ticks for both the first delay and the period.
        int interval = plugin.getConfigManager().getConfig().getInt("check.warning-interval", 30);
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The task stops itself if the check ended without cancelling it.
            if (!isPlayerInCheck(player.getName())) {
                BukkitTask t = warningTasks.remove(player.getName());
                if (t != null) t.cancel();
                return;
            }
            String warning = plugin.getConfigManager().getMessage("check.warning");
            player.sendMessage(warning);
        }, interval * 20L, interval * 20L);

        warningTasks.put(player.getName(), task);
    }

    private void scheduleCheckTimeout(Player player) {
        // check.duration is in minutes; the default 5 becomes 5 * 60 * 20 = 6000 ticks before the
        // check ends by itself.
        int duration = plugin.getConfigManager().getConfig().getInt("check.duration", 5);
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (isPlayerInCheck(player.getName())) {
                endCheck(player);
            }
            timeoutTasks.remove(player.getName());
        }, duration * 60 * 20L);

        timeoutTasks.put(player.getName(), task);
    }

    private void broadcastCheckMessage(Player player, Player moderator) {
        String msg = plugin.getConfigManager().getMessage("check.started", "player", player.getName());
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("qsecurity.staff")) {
                p.sendMessage(msg);
            }
        }

        String title = plugin.getConfigManager().getMessage("check.title");
        String subtitle = plugin.getConfigManager().getMessage("check.subtitle");
        // The title fades in over 10 ticks, stays 100 ticks and fades out over 10.
        player.sendTitle(title, subtitle, 10, 100, 10);

        String warning = plugin.getConfigManager().getMessage("check.warning");
        player.sendMessage(warning);
    }

    public boolean isPlayerInCheck(String playerName) {
        return playersInCheck.contains(playerName);
    }

    public Set<String> getPlayersInCheck() {
        return new HashSet<>(playersInCheck);
    }

    /**
     * Reverse lookup from moderator to checked player, null when the moderator checks nobody. If
     * one moderator has several checks, the player returned depends on the map's iteration order.
     */
    public String getPlayerCheckedBy(String moderatorName) {
        for (Map.Entry<String, String> entry : checkModerators.entrySet()) {
            if (entry.getValue().equals(moderatorName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Chat from a checked player goes to holders of qsecurity.check, not qsecurity.staff. The
     * sender gets a confirmation, with built-in text when check.message_sent yields null or empty.
     */
    public void handlePlayerChat(Player player, String message) {
        if (isPlayerInCheck(player.getName())) {
            String format = plugin.getConfigManager().getMessage("check.player_chat_format",
                    "player", player.getName(), "message", message);

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("qsecurity.check")) {
                    p.sendMessage(format);
                }
            }

            String playerNotification = plugin.getConfigManager().getMessage("check.message_sent",
                    "player", player.getName());
            if (playerNotification == null || playerNotification.isEmpty()) {
                playerNotification = "§7Your message has been sent to the moderator";
            }
            player.sendMessage(playerNotification);
        }
    }

    public void handlePlayerConfession(Player player, Player moderator) {
        if (!isPlayerInCheck(player.getName())) {
            moderator.sendMessage("§7Player §4" + player.getName() + " §7is not under inspection");
            return;
        }

        // Confession bans for check.confession-ban-duration days, default 46, so 46 * 86400 =
        // 3,974,400 seconds.
        int days = plugin.getConfigManager().getConfig().getInt("check.confession-ban-duration", 46);
        int durationSeconds = days * 24 * 60 * 60;
        String reason = "Confession of using cheats";
        // The moderator is read before endCheck removes the entry, and the command sender is used
        // when there is none.
        String moderatorName = checkModerators.getOrDefault(player.getName(), moderator.getName());

        // Ending the check first cancels its warning and timeout tasks before the ban and the
        // kick.
        endCheck(player);

        plugin.getPunishmentManager().banPlayer(player.getName(), player.getUniqueId().toString(),
                durationSeconds, reason, false, moderatorName);

        // Telegram notification: confession
        if (plugin.getTelegramNotifier() != null) {
            plugin.getTelegramNotifier().notifyCheckEvent("CHECK_CONFESSION", moderatorName, player.getName(), reason);
        }

        String msg = "§7Player §4" + player.getName() + " §7has confessed to using cheats";
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("qsecurity.staff")) {
                p.sendMessage(msg);
            }
        }

        // The kick comes after endCheck has removed the player from the check set, so a later
        // handlePlayerDisconnect call finds no active check and adds no second ban.
        player.kickPlayer("§7You have confessed to using cheats\n§7Banned for " +
                DurationUtil.format(durationSeconds));
    }
}
