/*
 * Checks that a muted player's chat is blocked and answered with the mute's end time, and that it
 * flows again once a 1-second mute has run out; the stored duration is 1, in seconds.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class MuteTest extends PluginTestBase {

    @Test
    void mutedChatIsCancelledUntilATemporaryMuteEnds() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /mute Bob 1s spam", "Bob: hello");
        assertEquals(List.of("MUTE|1|spam"), rows("SELECT type, duration_days, reason FROM punishments"));
        assertTrue(received("Bob").contains("You are muted until "));
        assertFalse(received("Admin").contains("<Bob> hello"));

        // Waiting 1100 ms puts the mute's end 100 ms in the past.
        Thread.sleep(1100);
        run("Bob: hello again");
        assertTrue(received("Admin").contains("<Bob> hello again"));
    }
}
