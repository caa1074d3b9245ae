/*
 * Runs the plugin against a real MySQL-protocol server instead of its SQLite file. It empties a
 * scratch database and rewrites the storage section of config.yml to point at it. It then has
 * Admin issue a ban, a history lookup and an IP ban, and reads the tables back over JDBC to check
 * what was written.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Runs against the MariaDB (or MySQL) server on 127.0.0.1:3306, user root without a password. */
class MySqlTest extends PluginTestBase {
    private static final String SERVER_URL = "jdbc:mysql://127.0.0.1:3306/";

    @Test
    void banHistoryAndIpBanWorkAgainstMySql() throws Exception {
        // Connecting without a database name lets the test drop and recreate qsecurity_test, so
        // rows from earlier runs never reach the asserts below.
        try (Connection connection = DriverManager.getConnection(SERVER_URL, "root", "")) {
            connection.createStatement().execute("DROP DATABASE IF EXISTS qsecurity_test");
            connection.createStatement().execute("CREATE DATABASE qsecurity_test");
        }
        // Each pair swaps one literal of the bundled config, and edit fails the test if that
        // literal is absent.
        start("type: sqlite", "type: mysql", "host: localhost", "host: 127.0.0.1", "database: qsecurity", "database: qsecurity_test");
        assertTrue(server.getLog().contains("[qSecuritySystem] MySQL database connected!"));
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /ban Bob 1d griefing", "Admin: /hist Bob", "Admin: /ipban Bob evading");
        assertTrue(received("Admin").contains("[ACTIVE] BAN | 1 day | griefing"));
        assertTrue(received("Admin").contains("IP 127.0.0.2 has been banned. Reason: evading"));
        try (Connection connection = DriverManager.getConnection(SERVER_URL + "qsecurity_test", "root", "")) {
            // A 1d ban is stored as 86400 in duration_days, which is 24 × 3600.
            assertEquals(List.of("BAN|Bob|86400|griefing|Admin"),
                    rows(connection, "SELECT type, player_name, duration_days, reason, moderator FROM punishments"));
            assertEquals(List.of("127.0.0.2|evading"), rows(connection, "SELECT ip_address, reason FROM ip_bans"));
        }
    }
}
