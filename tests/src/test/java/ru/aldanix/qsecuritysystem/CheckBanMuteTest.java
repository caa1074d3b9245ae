/*
 * Checks /checkban and /checkmute for an active ban and mute, whose durations read 2 hours and 30
 * minutes with reason and issuer, and for Dan, who was never punished.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CheckBanMuteTest extends PluginTestBase {

    @Test
    void activeBanAndMuteAreShownAndAbsentOnesSaidSo() throws Exception {
        start();
        run(JOIN_ADMIN, "Admin: /ban Eve 2h cheating", "Admin: /mute Eve 30m flood",
                "Admin: /checkban Eve", "Admin: /checkmute Eve", "Admin: /checkban Dan", "Admin: /checkmute Dan");
        String shown = received("Admin");
        // The ban view is a multi-line block, while the mute view is a single line.
        assertTrue(shown.contains("Status: BANNED (Active)\nDurability: 2 hours\nReason: cheating\nIssued by: Admin"));
        assertTrue(shown.contains("Player Eve is muted | Reason: flood | Duration: 30 minutes | Issued by: Admin"));
        assertTrue(shown.contains("Player Dan [NOT BANNED]"));
        assertTrue(shown.contains("Player Dan is not muted"));
    }
}
