/*
 * Toggles vanish for the player who runs it, using the punishment manager's per-name vanished flag
 * as the only record of the current state. Turning it off is done here: invisibility and night
 * vision are removed and the player is shown to everyone online before the flag is cleared.
 * Turning it on is handed to applyVanish, and the flag is then set. Non-player senders are refused
 * before the permission check.
 */
package ru.aldanix.qsecuritysystem.commands;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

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
            player.removePotionEffect(PotionEffectType.INVISIBILITY);
            player.removePotionEffect(PotionEffectType.NIGHT_VISION);
            
            for (Player online : Bukkit.getOnlinePlayers()) {
                // Bukkit tracks hides per plugin, so passing this plugin reverses hides made under
                // it. The loop also reaches the player themself.
                online.showPlayer(plugin, player);
            }
            
            plugin.getPunishmentManager().setVanished(player.getName(), false);
            player.sendMessage(plugin.getConfigManager().getMessage("vanish.revealed"));
        } else {
            // The flag is set only after applyVanish, so the next run takes the reveal branch.
            plugin.getPunishmentManager().applyVanish(player);
            plugin.getPunishmentManager().setVanished(player.getName(), true);
            player.sendMessage(plugin.getConfigManager().getMessage("vanish.vanished"));
        }
        
        return true;
    }
}
