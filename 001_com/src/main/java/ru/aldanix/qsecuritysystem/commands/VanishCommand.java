package ru.aldanix.qsecuritysystem.commands;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

/**
 * Toggles vanish for the sender using the vanished state held by the punishment manager.
 */
public class VanishCommand implements CommandExecutor {

    private final QSecuritySystem plugin;

    public VanishCommand(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§7Only players can use this command");
            return true;
        }
        Player player = (Player) sender;

        if (!player.hasPermission("qsecurity.vanish")) {
            player.sendMessage("§7You do not have permission to use this command");
            return true;
        }

        boolean isVanished = plugin.getPunishmentManager().isVanished(player.getName());

        if (isVanished) {
            // Undoing vanish removes both potion effects and re-shows the player to everyone
            // online.
            player.removePotionEffect(PotionEffectType.INVISIBILITY);
            player.removePotionEffect(PotionEffectType.NIGHT_VISION);

            for (Player online : Bukkit.getOnlinePlayers()) {
                online.showPlayer(plugin, player);
            }

            // The state is cleared only after the player is visible again; applyVanish handles
            // hiding in the other branch.
            plugin.getPunishmentManager().setVanished(player.getName(), false);
            player.sendMessage(plugin.getConfigManager().getMessage("vanish.revealed"));
        } else {
            plugin.getPunishmentManager().applyVanish(player);
            plugin.getPunishmentManager().setVanished(player.getName(), true);
            player.sendMessage(plugin.getConfigManager().getMessage("vanish.vanished"));
        }

        return true;
    }


}
