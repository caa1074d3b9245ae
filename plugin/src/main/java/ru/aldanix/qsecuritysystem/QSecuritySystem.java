/*
 * Bootstraps the plugin. Enabling loads the config, verifies the plugins listed in it, then builds
 * the database, notifier, audit, punishment and check managers and the public API provider. It
 * publishes the provider through Bukkit's services manager and wires the command executors and
 * event listeners. Commands and listeners receive this object and reach each manager through its
 * getters, so the managers it holds are shared state for the whole plugin. Disabling closes the
 * database and withdraws the service.
 */
package ru.aldanix.qsecuritysystem;

import com.aldanix.qsecuritysystem.api.QSecuritySystemApi;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import ru.aldanix.qsecuritysystem.api.QSecuritySystemApiProvider;
import ru.aldanix.qsecuritysystem.commands.BanCommand;
import ru.aldanix.qsecuritysystem.commands.BanCommandCompleter;
import ru.aldanix.qsecuritysystem.commands.CheckBanCommand;
import ru.aldanix.qsecuritysystem.commands.CheckCommand;
import ru.aldanix.qsecuritysystem.commands.CheckMuteCommand;
import ru.aldanix.qsecuritysystem.commands.HelpCommand;
import ru.aldanix.qsecuritysystem.commands.HistoryCommand;
import ru.aldanix.qsecuritysystem.commands.IPBanCommand;
import ru.aldanix.qsecuritysystem.commands.KickCommand;
import ru.aldanix.qsecuritysystem.commands.MuteCommand;
import ru.aldanix.qsecuritysystem.commands.PlayerNameCompleter;
import ru.aldanix.qsecuritysystem.commands.QSecurityCommand;
import ru.aldanix.qsecuritysystem.commands.ReportCommand;
import ru.aldanix.qsecuritysystem.commands.ReportsCommand;
import ru.aldanix.qsecuritysystem.commands.SpecCommand;
import ru.aldanix.qsecuritysystem.commands.StaffListCommand;
import ru.aldanix.qsecuritysystem.commands.UnIPBanCommand;
import ru.aldanix.qsecuritysystem.commands.UnbanCommand;
import ru.aldanix.qsecuritysystem.commands.UnmuteCommand;
import ru.aldanix.qsecuritysystem.commands.VanishCommand;
import ru.aldanix.qsecuritysystem.listeners.InventoryListener;
import ru.aldanix.qsecuritysystem.listeners.PlayerListener;
import ru.aldanix.qsecuritysystem.managers.AuditLogManager;
import ru.aldanix.qsecuritysystem.managers.CheckManager;
import ru.aldanix.qsecuritysystem.managers.ConfigManager;
import ru.aldanix.qsecuritysystem.managers.DatabaseManager;
import ru.aldanix.qsecuritysystem.managers.PunishmentManager;
import ru.aldanix.qsecuritysystem.managers.TelegramNotifier;

public class QSecuritySystem extends JavaPlugin {
    /**
     * Set at the start of onEnable, so getInstance returns null until the server enables the
     * plugin.
     */
    private static QSecuritySystem instance;
    private PunishmentManager punishmentManager;
    private CheckManager checkManager;
    private DatabaseManager databaseManager;
    private ConfigManager configManager;
    private AuditLogManager auditLogManager;
    private TelegramNotifier telegramNotifier;
    private QSecuritySystemApiProvider apiProvider;

    @Override
    public void onEnable() {
        // Assigned first so that anything built below can already reach the plugin through
        // getInstance.
        instance = this;
        configManager = new ConfigManager(this);
        // The config must be loaded before the dependency check, because that check reads its
        // plugin lists from the config.
        configManager.loadConfig();
        // When a required plugin is missing, the check has already disabled this plugin, so none
        // of the managers, commands or listeners below are created and their getters stay null.
        if (!checkDependencies()) {
            return;
        }
        databaseManager = new DatabaseManager(this);
        // The database is created and initialized before any other manager is constructed.
        databaseManager.initialize();
        telegramNotifier = new TelegramNotifier(this);
        auditLogManager = new AuditLogManager(this);
        punishmentManager = new PunishmentManager(this);
        checkManager = new CheckManager(this);
        apiProvider = new QSecuritySystemApiProvider(this);
        // Publishes the API provider under the QSecuritySystemApi interface, so other plugins can
        // obtain it from Bukkit's ServicesManager.
        Bukkit.getServicesManager().register(
                QSecuritySystemApi.class,
                apiProvider,
                this,
                ServicePriority.Normal
        );
        // Commands and listeners are registered last, after every manager they reach through the
        // getters exists.
        registerCommands();
        registerListeners();
        getLogger().info("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        getLogger().info("Version: " + getDescription().getVersion());
        getLogger().info("qSecuritySystem plugin enabled successfully!");
        getLogger().info("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
    }

    @Override
    public void onDisable() {
        // The null check covers the case where enabling stopped at the dependency check before the
        // database manager was created.
        if (databaseManager != null) {
            databaseManager.close();
        }
        Bukkit.getServicesManager().unregister(QSecuritySystemApi.class, apiProvider);
        getLogger().info("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        getLogger().info("Version: " + getDescription().getVersion());
        getLogger().info("qSecuritySystem plugin disabled!");
        getLogger().info("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
    }

    /**
     * Each name must be declared in the plugin's descriptor, since getCommand returns null for an
     * undeclared command. Commands given no completer here fall back to Bukkit's default
     * completion.
     */
    private void registerCommands() {
        getCommand("ban").setExecutor(new BanCommand(this));
        getCommand("ban").setTabCompleter(new BanCommandCompleter());
        getCommand("mute").setExecutor(new MuteCommand(this));
        getCommand("mute").setTabCompleter(new BanCommandCompleter());
        getCommand("unban").setExecutor(new UnbanCommand(this));
        getCommand("unban").setTabCompleter(new PlayerNameCompleter());
        getCommand("unmute").setExecutor(new UnmuteCommand(this));
        getCommand("unmute").setTabCompleter(new PlayerNameCompleter());
        getCommand("kick").setExecutor(new KickCommand(this));
        getCommand("kick").setTabCompleter(new BanCommandCompleter());
        getCommand("hist").setExecutor(new HistoryCommand(this));
        getCommand("hist").setTabCompleter(new PlayerNameCompleter());
        getCommand("checkban").setExecutor(new CheckBanCommand(this));
        getCommand("checkban").setTabCompleter(new PlayerNameCompleter());
        getCommand("checkmute").setExecutor(new CheckMuteCommand(this));
        getCommand("checkmute").setTabCompleter(new PlayerNameCompleter());
        // A single CheckCommand instance serves as both the executor and the completer for /check.
        CheckCommand checkCommand = new CheckCommand(this);
        getCommand("check").setExecutor(checkCommand);
        getCommand("check").setTabCompleter(checkCommand);
        getCommand("spec").setExecutor(new SpecCommand(this));
        getCommand("spec").setTabCompleter(new PlayerNameCompleter());
        getCommand("v").setExecutor(new VanishCommand(this));
        getCommand("report").setExecutor(new ReportCommand(this));
        getCommand("report").setTabCompleter(new PlayerNameCompleter());
        getCommand("reports").setExecutor(new ReportsCommand(this));
        getCommand("stafflist").setExecutor(new StaffListCommand(this));
        getCommand("qhelp").setExecutor(new HelpCommand(this));
        getCommand("ipban").setExecutor(new IPBanCommand(this));
        getCommand("unipban").setExecutor(new UnIPBanCommand(this));
        getCommand("qsecurity").setExecutor(new QSecurityCommand(this));
    }

    private void registerListeners() {
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
        Bukkit.getPluginManager().registerEvents(new InventoryListener(this), this);
    }

    /**
     * Returns true only when every non-blank required name resolves to a loaded plugin. Optional
     * names that are missing are only logged as warnings. Any exception while reading or checking
     * disables the plugin and returns false.
     */
    private boolean checkDependencies() {
        try {
            List<String> required = configManager.getConfig().getStringList("dependencies.required");
            List<String> optional = configManager.getConfig().getStringList("dependencies.optional");
            if (required != null) {
                for (String pluginName : required) {
                    // Null or blank entries in the list are skipped instead of being treated as
                    // missing plugins.
                    if (pluginName == null || pluginName.trim().isEmpty()) {
                        continue;
                    }
                    Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
                    if (plugin == null) {
                        getLogger().severe("Required plugin not found: " + pluginName);
                        getLogger().severe("Plugin is shutting down.");
                        // Stops at the first missing required plugin and disables this plugin, so
                        // later names are not checked.
                        Bukkit.getPluginManager().disablePlugin(this);
                        return false;
                    }
                }
            }
            if (optional != null) {
                for (String pluginName : optional) {
                    if (pluginName == null || pluginName.trim().isEmpty()) {
                        continue;
                    }
                    Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
                    if (plugin == null) {
                        getLogger().warning("Optional plugin not found: " + pluginName);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            getLogger().severe("An error occurred while checking dependencies.");
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(this);
            return false;
        }
    }

    public static QSecuritySystem getInstance() {
        return instance;
    }

    public PunishmentManager getPunishmentManager() {
        return punishmentManager;
    }

    public CheckManager getCheckManager() {
        return checkManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public AuditLogManager getAuditLogManager() {
        return auditLogManager;
    }

    public TelegramNotifier getTelegramNotifier() {
        return telegramNotifier;
    }

    /**
     * Only the notifier is rebuilt, so it picks up the current config. A caller that stored the
     * old notifier keeps using it; fetch it through getTelegramNotifier instead.
     */
    public void reloadRuntimeConfigs() {
        this.telegramNotifier = new TelegramNotifier(this);
    }

    public QSecuritySystemApiProvider getApiProvider() {
        return apiProvider;
    }
}
