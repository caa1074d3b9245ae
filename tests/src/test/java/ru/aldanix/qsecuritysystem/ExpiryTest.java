/*
 * Issues 1-second bans and mutes on Eve and permanent ones on Dan, waits past the second, and
 * checks that Eve's have lapsed in status, history tags, joining and chat while Dan's still hold.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExpiryTest extends PluginTestBase {

    @Test
    void temporaryPunishmentsExpireAndPermanentOnesStay() throws Exception {
        start();
        run(JOIN_ADMIN, "Admin: /ban Eve 1s x", "Admin: /mute Eve 1s y", "Admin: /ban Dan cheating",
                "Admin: /mute Dan flood");
        // 1100 ms leaves a 100 ms margin past the 1 s expiry.
        Thread.sleep(1100);
        run("Admin: /checkban Eve", "Admin: /checkmute Eve", "Admin: /checkban Dan", "Admin: /checkmute Dan",
                "Admin: /hist Eve", "Admin: /hist Dan", "join Eve 127.0.0.5", "Eve: back", "join Dan 127.0.0.6");
        String shown = received("Admin");
        assertTrue(shown.contains("Player Eve [NOT BANNED]"));
        assertTrue(shown.contains("Player Eve is not muted"));
        assertTrue(shown.contains("Reason: cheating"));
        assertTrue(shown.contains("Player Dan is muted | Reason: flood | Duration: Permanent"));
        // Eve's ban and mute are tagged [EXPIRED] and Dan's two [ACTIVE].
        assertEquals(2, count(shown, "[EXPIRED]"));
        assertEquals(2, count(shown, "[ACTIVE]"));
        // Eve's bans have ended on the server's list and in the plugin; Dan's permanent one holds.
        assertTrue(server.player("Eve").isOnline());
        assertTrue(shown.contains("<Eve> back"));
        // A null player means Dan's join did not go through.
        assertNull(server.player("Dan"));
    }
}
