/*
 * Checks start-up and shutdown: enabling writes config.yml, creates the five database tables,
 * gives every declared command an executor, records join IPs and registers the API service, and
 * stopping the server unregisters the service and logs the closed connection. The other two tests
 * start with changed config text to show that a failed database connection leaves the plugin
 * enabled, while a missing required plugin disables it.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import com.aldanix.qsecuritysystem.api.QSecuritySystemApi;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

class EnableDisableTest extends PluginTestBase {

    @Test
    void enableWritesConfigMakesTablesRegistersEverythingAndDisableUndoesIt() throws Exception {
        start();
        assertTrue(new File(DATA, "config.yml").exists());
        assertEquals(List.of("ip_bans", "player_checks", "player_ips", "punishments", "reports"),
                rows("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' ORDER BY name"));
        Plugin plugin = Bukkit.getPluginManager().getPlugin("qSecuritySystem");
        // Names come from the plugin description's command map, so a declared command left without
        // an executor fails here with its own name as the message.
        for (String name : ((QSecuritySystem) plugin).getDescription().getCommands().keySet()) {
            assertNotNull(server.getCommand(name).getExecutor(), name);
        }
        // The player listener records the joining player's IP.
        run("join Bob 127.0.0.2");
        assertEquals(List.of("Bob|127.0.0.2"), rows("SELECT player_name, ip_address FROM player_ips"));
        assertTrue(Bukkit.getServicesManager().load(QSecuritySystemApi.class).isAvailable());

        server.stop();
        // After the stop the services manager returns null, so the API has been unregistered.
        assertNull(Bukkit.getServicesManager().load(QSecuritySystemApi.class));
        assertTrue(server.getLog().contains("[qSecuritySystem] Database connection closed!"));
        server = null;
    }

    @Test
    void anUnreachableDatabaseIsLoggedAndThePluginStaysEnabled() throws Exception {
        // The config is switched from sqlite to mysql on port 1, where no database answers; the
        // failure is logged and the plugin keeps running.
        start("type: sqlite", "type: mysql", "port: 3306", "port: 1");
        assertTrue(server.getLog().contains("[qSecuritySystem] Failed to connect to MySQL database!"));
        assertTrue(Bukkit.getPluginManager().getPlugin("qSecuritySystem").isEnabled());
    }

    @Test
    void missingRequiredPluginDisablesIt() throws Exception {
        // Requiring Vault, which this server lacks, disables the plugin at start: no API is
        // registered and /ban only answers that it is disabled.
        start("required: []", "required: [Vault]");
        assertFalse(Bukkit.getPluginManager().getPlugin("qSecuritySystem").isEnabled());
        assertTrue(server.getLog().contains("[qSecuritySystem] Required plugin not found: Vault"));
        assertNull(Bukkit.getServicesManager().load(QSecuritySystemApi.class));
        run(JOIN_ADMIN, "Admin: /ban Bob");
        assertTrue(received("Admin").contains("qSecuritySystem is disabled"));
    }
}
