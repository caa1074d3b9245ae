package ru.aldanix.qsecuritysystem.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Completes /ban, /mute and /kick: player names for the first argument, the -s silent flag for
 * any later one.
 */
public class BanCommandCompleter extends PlayerNameCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Any argument after the name is offered only -s, whatever was typed; a new mutable list
        // is returned on each call.
        if (args.length > 1) {
            return new ArrayList<>(List.of("-s"));
        }
        return super.onTabComplete(sender, command, alias, args);
    }
}
