// Stand-in for the Bukkit server API: the base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private StandInServer server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File jar;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the stand-in server's loader right after it creates the main class. */
    public final void init(StandInServer server, PluginDescriptionFile description, File dataFolder, File jar) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.jar = jar;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.log(record.getLevel().getName(), "[" + description.getName() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    public final PluginDescriptionFile getDescription() {
        return description;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getCommand(name);
        // Only the bare name is looked up; Bukkit also tries the plugin-prefixed name such as
        // "plugin:command".
        return command != null && command.getPlugin() == this ? command : null;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // The jar's config.yml is not set as defaults, unlike Bukkit, so keys missing from the
        // data folder's file stay missing.
        config = FileConfiguration.load(new File(dataFolder, "config.yml"));
    }

    /** Writes the jar's config.yml into the data folder unless a config.yml is already there. */
    public void saveDefaultConfig() {
        File target = new File(dataFolder, "config.yml");
        if (target.exists()) {
            return;
        }
        try (JarFile jarFile = new JarFile(jar)) {
            dataFolder.mkdirs();
            try (InputStream in = jarFile.getInputStream(jarFile.getJarEntry("config.yml"))) {
                Files.copy(in, target.toPath());
            }
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }
}
