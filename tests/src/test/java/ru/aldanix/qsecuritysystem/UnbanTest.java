/*
 * Checks that a console /unban deletes the ban rows, tells the online staff and the console, and
 * lets Bob join again. Unbanning a player who is not banned only reports that.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UnbanTest extends PluginTestBase {

    @Test
    void consoleUnbanRemovesRowsAndLiftsTheServerBan() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /ban Bob 1d griefing", "console: /unban Bob appeal accepted");
        assertEquals(List.of(), rows("SELECT type FROM punishments"));
        assertTrue(received("Admin").contains("Player Bob was unbanned by Console. Reason: appeal accepted"));
        assertTrue(received("CONSOLE").contains("Player Bob was unbanned by Console"));
        assertNotNull(server.join("Bob", "127.0.0.2", Set.of()));
        assertTrue(server.player("Bob").isOnline());

        run("console: /unban Eve");
        assertTrue(received("CONSOLE").contains("Player Eve is not banned"));
    }
}
