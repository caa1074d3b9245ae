/*
 * Files a report on a player who never joined and checks the stored row and the reporter's
 * confirmation. It also checks that Admin, holding the staff permissions, is notified while Carl
 * is not.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReportTest extends PluginTestBase {

    @Test
    void reportIsStoredOpenAndTheReporterAndReportHoldersAreTold() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "join Carl 127.0.0.3", "Bob: /report Eve flying fast", "Bob: /report Eve");
        // Eve never joined, so reported_uuid holds the text offline-Eve, and the missing
        // description is an empty string rather than NULL. The second /report has no reason, so it
        // adds no row and only prints the usage line.
        assertEquals(List.of("offline-Eve|Eve|Bob|flying fast||open"),
                rows("SELECT reported_uuid, reported_name, reporter_name, reason, description, status FROM reports"));
        assertTrue(received("Bob").contains("Your report on Eve has been sent. Reason: flying fast"));
        assertTrue(received("Admin").contains("New report from Bob on Eve: flying fast"));
        assertFalse(received("Carl").contains("New report"));
        assertTrue(received("Bob").contains("Usage: /report <player> <reason>"));
    }
}
