/*
 * Applies bans, mutes, kicks and vanish state. Each punishment takes the same path: fill in a
 * default reason, save through the database manager, write an audit entry, broadcast a configured
 * template to qsecurity.staff holders, then act on the player if one with that exact name is
 * online. Vanished names live in a set mirrored to vanished.dat, one name per line, and the file
 * is rewritten on each change. Muted names are cached in a set filled asynchronously from the
 * database, while isPlayerMuted and isPlayerBanned ask the database directly.
 */
package ru.aldanix.qsecuritysystem.managers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;
import ru.aldanix.qsecuritysystem.util.DurationUtil;

@SuppressWarnings("deprecation")
public class PunishmentManager {
    private final QSecuritySystem plugin;
    /**
     * Written by the async load task and by mutePlayer and unmutePlayer, so it is a concurrent
     * set.
     */
    private final Set<String> mutedPlayers;
    private final Set<String> vanishedPlayers;
    private File vanishFile;

    public PunishmentManager(QSecuritySystem plugin) {
        this.plugin = plugin;
        this.mutedPlayers = java.util.concurrent.ConcurrentHashMap.newKeySet();
        this.vanishedPlayers = java.util.concurrent.ConcurrentHashMap.newKeySet();
        this.vanishFile = new File(plugin.getDataFolder(), "vanished.dat");
        // Vanish data is loaded before the constructor returns, but mutes arrive later from an
        // async task, so the set can be empty for a short time after startup.
        loadVanished();
        loadMutedPlayers();
    }

    private void loadMutedPlayers() {
        // The database query runs off the main thread so it does not stall the server.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<String> names = plugin.getDatabaseManager().getAllActiveMutedPlayerNames();
            mutedPlayers.addAll(names);
            plugin.getLogger().info("Loaded " + names.size() + " muted player(s) from database.");
        });
    }

    private void loadVanished() {
        // A missing file means nobody is vanished.
        if (!vanishFile.exists()) return;
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(vanishFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed and blank ones skipped, so stray whitespace adds no empty
                // name.
                if (!line.isEmpty()) vanishedPlayers.add(line);
            }
        } catch (java.io.IOException e) {
            plugin.getLogger().warning("Failed to load vanished players list.");
        }
    }

    private void saveVanished() {
        File parent = vanishFile.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        // FileWriter without append truncates the file, so each save replaces it with the current
        // set.
        try (java.io.BufferedWriter writer = new java.io.BufferedWriter(new java.io.FileWriter(vanishFile))) {
            for (String name : vanishedPlayers) {
                writer.write(name);
                writer.newLine();
            }
        } catch (java.io.IOException e) {
            plugin.getLogger().warning("Failed to save vanished players list.");
        }
    }

    public boolean isVanished(String playerName) {
        return vanishedPlayers.contains(playerName);
    }

    public void setVanished(String playerName, boolean vanished) {
        if (vanished) {
            vanishedPlayers.add(playerName);
        } else {
            vanishedPlayers.remove(playerName);
        }
        // Every call rewrites the file, even when the set did not change.
        saveVanished();
    }

    public void applyVanish(Player player) {
        // Both effects last Integer.MAX_VALUE ticks at amplifier 0, with ambient and particles
        // turned off.
        player.addPotionEffect(new org.bukkit.potion.PotionEffect(
                org.bukkit.potion.PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 0, false, false));
        player.addPotionEffect(new org.bukkit.potion.PotionEffect(
                org.bukkit.potion.PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Hides the player from those online now; PlayerListener.onPlayerJoin hides them from
            // players joining later.
            if (!online.equals(player)) online.hidePlayer(plugin, player);
        }
    }

    public void banPlayer(String playerName, String playerUUID, int durationSeconds,
                          String reason, boolean silent, String moderatorName) {
        // A null or empty reason becomes the configured default before anything is stored or
        // shown.
        reason = defaultReason(reason);

        // The ban is saved and audited before the broadcast and the kick, so a kicked player
        // already has a stored ban.
        plugin.getDatabaseManager().savePunishment(playerUUID, playerName, "BAN",
                durationSeconds, reason, silent, moderatorName);

        Map<String, Object> details = new HashMap<>();
        details.put("duration_seconds", durationSeconds);
        details.put("reason", reason);
        details.put("silent", silent);
        plugin.getAuditLogManager().logAction("BAN", moderatorName, playerName, details);

        // A duration of zero or less is shown as Permanent, which also selects the permanent
        // template in broadcastPunishment; 3600 goes through DurationUtil.format and the temporary
        // template.
        broadcastPunishment("ban", playerName,
                durationSeconds > 0 ? DurationUtil.format(durationSeconds) : "Permanent",
                reason, silent, moderatorName);

        // Only an exact online name match is kicked; an offline target keeps just the stored ban.
        Player player = Bukkit.getPlayerExact(playerName);
        if (player != null) {
            String kickMessage = "§7You are banned for " + (durationSeconds > 0 ?
                    DurationUtil.format(durationSeconds) : "permanently") +
                    "\n§7Reason: §4" + reason;
            player.kickPlayer(kickMessage);
        }
    }

    public void mutePlayer(String playerName, String playerUUID, int durationSeconds,
                           String reason, boolean silent, String moderatorName) {
        reason = defaultReason(reason);

        plugin.getDatabaseManager().savePunishment(playerUUID, playerName, "MUTE",
                durationSeconds, reason, silent, moderatorName);

        Map<String, Object> details = new HashMap<>();
        details.put("duration_seconds", durationSeconds);
        details.put("reason", reason);
        details.put("silent", silent);
        plugin.getAuditLogManager().logAction("MUTE", moderatorName, playerName, details);

        broadcastPunishment("mute", playerName,
                durationSeconds > 0 ? DurationUtil.format(durationSeconds) : "Permanent",
                reason, silent, moderatorName);

        Player player = Bukkit.getPlayerExact(playerName);
        if (player != null) {
            player.sendMessage("§7You have been muted for " +
                    (durationSeconds > 0 ? DurationUtil.format(durationSeconds) : "permanently"));
        }

        // The cache gets the name after the database write, the audit and the broadcast.
        mutedPlayers.add(playerName);
    }

    public boolean isPlayerMuted(String playerName) {
        // The database decides, which covers mutes loaded late or set elsewhere; a cached name
        // whose mute the database no longer finds active has ended and leaves the cache.
        if (plugin.getDatabaseManager().isPlayerCurrentlyMuted(playerName)) {
            return true;
        }
        mutedPlayers.remove(playerName);
        return false;
    }

    public void unmutePlayer(String targetName, String reason, String moderatorName) {
        reason = defaultReason(reason);

        // The mute is removed by name and type and the cache entry dropped before the audit and
        // the staff message.
        plugin.getDatabaseManager().removePunishment(targetName, "MUTE");
        mutedPlayers.remove(targetName);

        Map<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        plugin.getAuditLogManager().logAction("UNMUTE", moderatorName, targetName, details);

        String msg = plugin.getConfigManager().getMessage("unmute.success",
                "player", targetName, "moderator", moderatorName, "reason", reason);
        // A null or empty unmute.success message falls back to built-in text.
        if (msg == null || msg.isEmpty()) {
            msg = "§7Player §a" + targetName + " §7was unmuted by moderator §a" + moderatorName;
        }
        broadcastToStaff(msg);
    }

    public void kickPlayer(String playerName, String reason, boolean silent, String moderatorName) {
        reason = defaultReason(reason);

        Player online = Bukkit.getPlayerExact(playerName);
        // Offline targets have no UUID here, so the record uses offline- followed by the name.
        String playerUUID = online != null
                ? online.getUniqueId().toString()
                : "offline-" + playerName;

        // Kicks are stored with a duration of 0.
        plugin.getDatabaseManager().savePunishment(playerUUID, playerName, "KICK",
                0, reason, silent, moderatorName);

        Map<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        details.put("silent", silent);
        plugin.getAuditLogManager().logAction("KICK", moderatorName, playerName, details);

        broadcastPunishment("kick", playerName, "", reason, silent, moderatorName);

        if (online != null) {
            String kickMsg = plugin.getConfigManager().getMessage("kick.message",
                    "player", playerName, "moderator", moderatorName, "reason", reason);
            // The fallback is used when the lookup returns null, empty text or its own key
            // kick.message.
            if (kickMsg == null || kickMsg.isEmpty() || kickMsg.equals("kick.message")) {
                kickMsg = "§7You were kicked\n§7Reason: §4" + reason;
            }
            online.kickPlayer(kickMsg);
        }
    }

    private String defaultReason(String reason) {
        if (reason == null || reason.isEmpty()) {
            // Reads defaults.reason from the config, or Not specified when that key is absent.
            return plugin.getConfigManager().getConfig()
                    .getString("defaults.reason", "Not specified");
        }
        return reason;
    }

    private void broadcastPunishment(String type, String playerName, String duration,
                                     String reason, boolean silent, String moderatorName) {
        String template;

        switch (type) {
            case "ban":
                // The permanent template is chosen when the duration text contains Permanent,
                // which is the text banPlayer and mutePlayer pass for durations of zero or less. A
                // missing key gives an empty template.
                template = duration.contains("Permanent")
                        ? plugin.getConfigManager().getConfig().getString("messages.ban.format_permanent", "")
                        : plugin.getConfigManager().getConfig().getString("messages.ban.format_temporary", "");
                break;
            case "mute":
                template = duration.contains("Permanent")
                        ? plugin.getConfigManager().getConfig().getString("messages.mute.format_permanent", "")
                        : plugin.getConfigManager().getConfig().getString("messages.mute.format_temporary", "");
                break;
            default:
                // Every other type uses messages.kick.format; kickPlayer is the only caller here
                // that passes another type.
                template = plugin.getConfigManager().getConfig().getString("messages.kick.format", "");
                break;
        }

        String message = formatMessage(template, playerName, moderatorName, duration, reason);

        // Silent punishments are still sent to staff. Silent only appends messages.<type>.silent,
        // default " [Silent]", to the text.
        if (silent) {
            String silentTag = plugin.getConfigManager().getConfig()
                    .getString("messages." + type + ".silent", " [Silent]");
            message += silentTag;
        }

        broadcastToStaff(message);
    }

    private String formatMessage(String template, String playerName, String moderatorName,
                                 String duration, String reason) {
        if (template == null) return "";
        // Placeholders are replaced first and & becomes § last, so an & inside a name or reason
        // also turns into §.
        return template
                .replace("<player>", playerName)
                .replace("<moderator>", moderatorName)
                .replace("<duration>", duration)
                .replace("<reason>", reason)
                .replace('&', '§');
    }

    private void broadcastToStaff(String message) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("qsecurity.staff")) {
                p.sendMessage(message);
            }
        }
    }

    public boolean isPlayerBanned(String playerName) {
        return plugin.getDatabaseManager().isPlayerCurrentlyBanned(playerName);
    }

    public List<Map<String, Object>> getPlayerHistory(String playerName) {
        return plugin.getDatabaseManager().getPunishmentHistory(playerName);
    }

    public List<String> getAccountsByIP(String playerName) {
        String ip = plugin.getDatabaseManager().getIPByPlayer(playerName);
        // When no IP is recorded for the name, an empty list is returned without querying for
        // accounts.
        if (ip == null) return new ArrayList<>();
        return plugin.getDatabaseManager().getAccountsByIP(ip);
    }

    public List<String> getActiveStaff() {
        // Collects online names that hold qsecurity.staff, the same permission the staff
        // broadcasts use.
        List<String> activeStaff = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("qsecurity.staff")) {
                activeStaff.add(p.getName());
            }
        }
        return activeStaff;
    }
}
