// Stand-in for the Bukkit server API: an effect of a type for a number of ticks.
package org.bukkit.potion;

/**
 * Only the type has a Bukkit-style getter; Bukkit's getDuration and getAmplifier are record
 * accessors here.
 */
public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
    public PotionEffectType getType() {
        return type;
    }
}
