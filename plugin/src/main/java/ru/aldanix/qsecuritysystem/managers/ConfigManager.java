package ru.aldanix.qsecuritysystem.managers;

import org.bukkit.configuration.file.FileConfiguration;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

/**
 * Owns config.yml in the plugin data folder: the default file is written on first start, and
 * every message is read from the messages section.
 */
public class ConfigManager {
    private final QSecuritySystem plugin;
    private FileConfiguration config;

    public ConfigManager(QSecuritySystem plugin) {
        this.plugin = plugin;
    }

    /**
     * Writes the default config.yml when the data folder has none, then reads the file again, so
     * /qsecurity reload picks up edits.
     */
    public void loadConfig() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        // reloadConfig replaces the plugin's configuration object, so the field must be fetched
        // again after it.
        config = plugin.getConfig();
    }

    public FileConfiguration getConfig() {
        return config;
    }

    /**
     * Returns messages.&lt;key&gt; with each &lt;name&gt; replaced by the value that follows the
     * name, then & colour codes turned into §, as PunishmentManager.formatMessage does. A message
     * missing from the file comes back as its key.
     */
    public String getMessage(String key, String... placeholders) {
        // config is null until loadConfig has run.
        String message = config.getString("messages." + key);
        if (message == null) {
            return key;
        }
        // Names and values come in pairs, and a trailing name with no value is ignored. For
        // example, ("a", "1", "b") replaces only <a>.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            message = message.replace("<" + placeholders[i] + ">", String.valueOf(placeholders[i + 1]));
        }
        // This runs after substitution, so an '&' inside a placeholder value also becomes '§'.
        return message.replace('&', '§');
    }
}
