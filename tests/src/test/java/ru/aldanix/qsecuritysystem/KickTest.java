/*
 * Checks /kick: an online player is disconnected with a coloured message naming the moderator and
 * reason and a KICK row is stored, while a name that is not online is refused.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class KickTest extends PluginTestBase {

    @Test
    void onlineTargetIsKickedWithTheReasonAndAnOfflineNameRefused() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /kick Bob spamming", "Admin: /kick Eve");
        assertFalse(server.player("Bob").isOnline());
        assertEquals("\u00a77You were kicked by \u00a74Admin\n\u00a77Reason: \u00a74spamming", server.player("Bob").getKickReason());
        assertEquals(List.of("KICK|Bob|spamming"), rows("SELECT type, player_name, reason FROM punishments"));
        // Eve never joined, so her kick is refused.
        assertTrue(received("Admin").contains("Player Eve must be online to kick"));
    }
}
