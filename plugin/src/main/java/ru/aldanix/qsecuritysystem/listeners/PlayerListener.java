/*
 * Enforces punishments and check restrictions through Bukkit player events. Muted players have
 * their chat cancelled and are told when the mute ends. Players under a check have their chat
 * routed to the check manager, and their commands, drops, movement, block changes and interaction
 * cancelled. On join the IP is saved and vanished players are hidden from the newcomer; an async
 * task then checks IP and player bans and returns to the main thread to kick, alert staff with the
 * IP's accounts, or apply vanish. On quit, a running check is passed to the check manager and a
 * vanished player is shown again to everyone.
 */
package ru.aldanix.qsecuritysystem.listeners;

import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.aldanix.qsecuritysystem.QSecuritySystem;
import ru.aldanix.qsecuritysystem.util.DurationUtil;

public class PlayerListener implements Listener {

    private final QSecuritySystem plugin;

    public PlayerListener(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    // Проверка мута
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // Проверяем мут
        if (plugin.getPunishmentManager().isPlayerMuted(player.getName())) {
            // The mute is checked first, so a muted player under a check gets the mute message and
            // the check manager never receives that chat line.
            event.setCancelled(true);

            // Looked up only once the player is known to be muted; the value fills the mute_end
            // placeholder and the fallback text.
            String muteEndTime = plugin.getDatabaseManager().getMuteEndTime(player.getName());
            String msg = plugin.getConfigManager().getMessage("errors.muted",
                "mute_end", muteEndTime);

            // Falls back to built-in text when the config gives null or an empty string; every
            // blocked-action message below follows the same rule.
            if (msg == null || msg.isEmpty()) {
                msg = "§cYou are muted until " + muteEndTime;
            }

            player.sendMessage(msg);
            return;
        }

        // Во время проверки чат передаётся менеджеру проверок
        if (plugin.getCheckManager().isPlayerInCheck(player.getName())) {
            // The text goes to the check manager instead of public chat, and cancelling keeps
            // other players from seeing it; this event may arrive off the main thread, and
            // handlePlayerChat is called on that same thread.
            plugin.getCheckManager().handlePlayerChat(player, event.getMessage());
            event.setCancelled(true);
        }
    }

    // Блокировка команд во время проверки
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();

        if (plugin.getCheckManager().isPlayerInCheck(player.getName())) {
            // Every command is cancelled during a check, staff and plugin commands included; no
            // command is exempt here.
            event.setCancelled(true);

            // The action text fills the action placeholder of the shared check.blocked_action
            // message.
            String message = plugin.getConfigManager().getMessage("check.blocked_action",
                "action", "executing commands");
            if (message == null || message.isEmpty()) {
                message = "§cYou cannot execute commands during a check";
            }

            player.sendMessage(message);
        }
    }

    // Блокировка выброса предметов во время проверки
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();

        if (plugin.getCheckManager().isPlayerInCheck(player.getName())) {
            // Cancelling keeps the item in the player's inventory for the rest of the check.
            event.setCancelled(true);

            String message = plugin.getConfigManager().getMessage("check.blocked_action",
                "action", "dropping items");
            if (message == null || message.isEmpty()) {
                message = "§cYou cannot drop items during a check";
            }

            player.sendMessage(message);
        }
    }

    // Обработка выхода игрока
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        if (plugin.getCheckManager().isPlayerInCheck(player.getName())) {
            // Lets the check manager settle a check cut short by the player leaving.
            plugin.getCheckManager().handlePlayerDisconnect(player);
        }

        // Убираем ванишку при выходе
        if (plugin.getPunishmentManager().isVanished(player.getName())) {
            // Each online player is told to show the leaving vanished player again; showPlayer is
            // keyed by this plugin, so it lifts hides made under it.
            for (Player online : Bukkit.getOnlinePlayers()) {
                online.showPlayer(plugin, player);
            }
        }
    }

    // Сохранение IP при входе + проверка бана
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        String playerName = player.getName();
        // The IP comes from the connection's socket address and keys the IP ban lookup, the
        // account list and the staff alert.
        String ip = player.getAddress().getAddress().getHostAddress();

        // The joining player must not see anyone who is vanished.
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Only vanished players already online are hidden here; the joiner's own vanish is
            // applied later in the async task.
            if (!online.equals(player) && plugin.getPunishmentManager().isVanished(online.getName())) {
                player.hidePlayer(plugin, online);
            }
        }

        // Сохраняем IP
        plugin.getDatabaseManager().savePlayerIP(player.getUniqueId().toString(), playerName, ip);

        // Проверяем бан
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Проверяем IP бан
            if (plugin.getDatabaseManager().isIPBanned(ip)) {
                // IP bans come first: the task returns after scheduling the kick, so player bans
                // and vanish are not examined; a missing IP ban row still kicks, with a default
                // reason.
                Map<String, Object> ipBan = plugin.getDatabaseManager().getIPBan(ip);
                String reason = ipBan != null ? (String) ipBan.get("reason") : "Your IP is banned";

                // The kick goes back to the main thread, and the player is looked up again by name
                // because they may have left while the database was queried.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Player onlinePlayer = Bukkit.getPlayerExact(playerName);
                    if (onlinePlayer != null && onlinePlayer.isOnline()) {
                        onlinePlayer.kickPlayer("§7Your IP address has been banned.\n§7Reason: §4" + reason);
                    }
                });
                return;
            }

            // Проверяем обычный бан
            if (plugin.getPunishmentManager().isPlayerBanned(playerName)) {
                Map<String, Object> ban = plugin.getDatabaseManager().getActiveBan(playerName);
                // A name reported as banned but without an active ban row ends the task with no
                // kick, no staff alert and no vanish.
                if (ban == null) return;

                // Fetched on the async thread, so the main-thread task below only reads the list.
                List<String> accounts = plugin.getDatabaseManager().getAccountsByIP(ip);

                Bukkit.getScheduler().runTask(plugin, () -> {
                    // Уведомляем стафф
                    for (Player staff : Bukkit.getOnlinePlayers()) {
                        // Only holders of qsecurity.staff are alerted, and the alert is sent
                        // before the kick, while the banned player is still online.
                        if (!staff.hasPermission("qsecurity.staff")) continue;

                        staff.sendMessage("\u00a77\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                        staff.sendMessage("§4⚠ §7Player §4" + playerName + " §7with §cban§7 is joining the server!");
                        staff.sendMessage("§7Accounts with IP: §4" + ip);
                        staff.sendMessage("\u00a77\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");

                        // An empty list prints a single line; otherwise each account gets its own
                        // clickable line.
                        if (accounts.isEmpty()) {
                            staff.sendMessage("§7No other accounts with this IP");
                        } else {
                            for (String account : accounts) {
                                Player onlineAccount = Bukkit.getPlayerExact(account);
                                Map<String, Object> accountBan = plugin.getDatabaseManager().getActiveBan(account);
                                Map<String, Object> accountMute = plugin.getDatabaseManager().getActiveMute(account);

                                // Each line reads "- <name>" followed by Online or Offline. It
                                // adds a [Ban] button running /checkban <name> if that account has
                                // an active ban, and a [Mute] button running /checkmute <name> if
                                // it has an active mute, each with hover text.
                                TextComponent nameComponent = new TextComponent("§7- §4" + account + " ");

                                if (onlineAccount != null) {
                                    nameComponent.addExtra(new TextComponent("§aOnline"));
                                } else {
                                    nameComponent.addExtra(new TextComponent("§cOffline"));
                                }

                                if (accountBan != null) {
                                    TextComponent ban_btn = new TextComponent(" §7[§c§lBan§7]");
                                    ban_btn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/checkban " + account));
                                    ban_btn.setHoverEvent(new HoverEvent(
                                        HoverEvent.Action.SHOW_TEXT,
                                        new ComponentBuilder("§7Click to check ban").create()
                                    ));
                                    nameComponent.addExtra(ban_btn);
                                }

                                if (accountMute != null) {
                                    TextComponent mute_btn = new TextComponent(" §7[§6§lMute§7]");
                                    mute_btn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/checkmute " + account));
                                    mute_btn.setHoverEvent(new HoverEvent(
                                        HoverEvent.Action.SHOW_TEXT,
                                        new ComponentBuilder("§7Click to check mute").create()
                                    ));
                                    nameComponent.addExtra(mute_btn);
                                }

                                // Sent through spigot() because the line carries click and hover
                                // events that a plain string message cannot hold.
                                staff.spigot().sendMessage(nameComponent);
                            }
                        }

                        staff.sendMessage("\u00a77\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                    }

                    // Кикаем забаненного
                    int duration = (Integer) ban.get("duration");
                    String reason = (String) ban.get("reason");
                    String kickMessage = "§7You are banned for " +
                        (duration == 0 ? "§cforever" : "§4" + DurationUtil.format(duration)) +
                        "\n§7Reason: §4" + reason;

                    Player onlinePlayer = Bukkit.getPlayerExact(playerName);
                    // As with the IP kick, a player who has already disconnected is skipped.
                    if (onlinePlayer != null && onlinePlayer.isOnline()) {
                        onlinePlayer.kickPlayer(kickMessage);
                    }
                });
            }
            // Если игрок не забанен - проверяем ванишку
            else if (plugin.getPunishmentManager().isVanished(playerName)) {
                // Применяем ванишку в основном потоке
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // Vanish is applied only to players without a ban, on the main thread, and
                    // only if they are still online under that name.
                    Player onlinePlayer = Bukkit.getPlayerExact(playerName);
                    if (onlinePlayer != null) {
                        plugin.getPunishmentManager().applyVanish(onlinePlayer);
                    }
                });
            }
        });
    }

    // Запрет движения во время проверки
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (plugin.getCheckManager().isPlayerInCheck(player.getName())) {
            // Cancelled without a message; PlayerMoveEvent fires for each small move, so a message
            // here would repeat constantly.
            event.setCancelled(true);
        }
    }

    // Запрет разрушения блоков во время проверки
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();

        if (plugin.getCheckManager().isPlayerInCheck(player.getName())) {
            // The block stays in place and the player is told which action is blocked.
            event.setCancelled(true);

            String message = plugin.getConfigManager().getMessage("check.blocked_action",
                "action", "breaking blocks");
            if (message == null || message.isEmpty()) {
                message = "§cYou cannot break blocks during a check";
            }

            player.sendMessage(message);
        }
    }

    // Запрет размещения блоков во время проверки
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();

        if (plugin.getCheckManager().isPlayerInCheck(player.getName())) {
            // The placement is undone by cancelling, and the same fallback rule as the other
            // blocked actions supplies the text.
            event.setCancelled(true);

            String message = plugin.getConfigManager().getMessage("check.blocked_action",
                "action", "placing blocks");
            if (message == null || message.isEmpty()) {
                message = "§cYou cannot place blocks during a check";
            }

            player.sendMessage(message);
        }
    }

    // Запрет взаимодействия во время проверки
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        if (plugin.getCheckManager().isPlayerInCheck(player.getName())) {
            // Interaction is blocked silently, for clicks on blocks and in the air alike.
            event.setCancelled(true);
        }
    }
}
