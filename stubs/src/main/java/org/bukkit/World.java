// Stand-in for the Bukkit server API: a world is only its name here.
package org.bukkit;

public record World(String name) {
}
