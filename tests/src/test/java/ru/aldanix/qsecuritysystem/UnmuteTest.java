/*
 * Checks that /unmute announces the unmute with its reason and that Bob's next chat line reaches
 * Admin; a second /unmute reports that Bob is not muted.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UnmuteTest extends PluginTestBase {

    @Test
    void unmutedPlayerCanChatAgain() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /mute Bob spam", "Admin: /unmute Bob sorry", "Bob: hi");
        assertTrue(received("Admin").contains("Player Bob was unmuted by Admin. Reason: sorry"));
        assertTrue(received("Admin").contains("<Bob> hi"));

        run("Admin: /unmute Bob");
        assertTrue(received("Admin").contains("Player Bob is not muted"));
    }
}
