/*
 * Checks /ipban and /unipban: banning by player name bans that player's recorded address, kicks
 * both accounts online on it and refuses a later joiner with the reason, and unbanning lets a new
 * joiner in; an unknown name and an unbanned address are refused with a message.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class IpBanTest extends PluginTestBase {

    @Test
    void ipBanKicksEveryoneOnTheAddressAndJoinersUntilLifted() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "join Carl 127.0.0.2", "Admin: /ipban Bob griefing",
                "join Dan 127.0.0.2");
        assertEquals(List.of("127.0.0.2|griefing|Admin"), rows("SELECT ip_address, reason, moderator FROM ip_bans"));
        assertFalse(server.player("Bob").isOnline());
        assertFalse(server.player("Carl").isOnline());
        assertEquals("\u00a77Your IP address has been banned.\n\u00a77Reason: \u00a74griefing", server.player("Dan").getKickReason());
        assertTrue(received("Admin").contains("IP 127.0.0.2 has been banned. Reason: griefing"));

        run("Admin: /ipban Nobody", "Admin: /unipban 127.0.0.9", "Admin: /unipban 127.0.0.2", "join Eve 127.0.0.2");
        assertTrue(received("Admin").contains("Could not find an IP for player: Nobody"));
        assertTrue(received("Admin").contains("IP 127.0.0.9 is not banned"));
        assertTrue(received("Admin").contains("IP 127.0.0.2 has been unbanned"));
        assertTrue(server.player("Eve").isOnline());
    }
}
