// Stand-in for the Bukkit server API: the potion effects the plugin gives.
package org.bukkit.potion;

public enum PotionEffectType {
    INVISIBILITY,
    NIGHT_VISION
}
