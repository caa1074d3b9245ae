package ru.aldanix.qsecuritysystem.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes the first argument with the online player names that start with what is typed,
 * ignoring case; later arguments get nothing.
 */
public class PlayerNameCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Only the first argument is completed. With no arguments or with several, the empty list
        // is returned and nothing is offered.
        if (args.length == 1) {
            // Both sides are lowercased, so "al" matches "Alex". An empty first argument matches
            // every online name.
            String input = args[0].toLowerCase();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getName().toLowerCase().startsWith(input)) {
                    completions.add(p.getName());
                }
            }
        }
        return completions;
    }
}
