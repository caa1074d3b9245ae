/*
 * Checks /qhelp by audience: Admin sees staff commands such as /ban but not the report line, while
 * Bob, without staff rights, sees the /report line and no /ban.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HelpTest extends PluginTestBase {

    @Test
    void staffSeeTheCommandsAndOthersTheReportLine() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /qhelp", "Bob: /qhelp");
        assertTrue(received("Admin").contains("/ban <player> [d] [r] [-s] - Ban player"));
        assertFalse(received("Admin").contains("/report <player>"));
        assertTrue(received("Bob").contains("/report <player> <reason> - Report a player"));
        assertFalse(received("Bob").contains("/ban"));
    }
}
