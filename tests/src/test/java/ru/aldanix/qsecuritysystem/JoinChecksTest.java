/*
 * Checks a rejoin under a plugin-only ban: staff get an alert listing the accounts seen on that IP
 * with online state, punishment and a click command, and the player is kicked with the remaining
 * time.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JoinChecksTest extends PluginTestBase {

    @Test
    void bannedPlayerJoiningIsKickedAndStaffSeeTheAccountsOnItsIp() throws Exception {
        start();
        // Leaving during a check bans in the plugin only, so the server still lets Bob in.
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "join Alt 127.0.0.2", "Admin: /mute Alt 1d spam", "quit Alt",
                "Admin: /check Bob", "quit Bob", "join Bob 127.0.0.2");
        String staff = received("Admin");
        // Alt, offline after quitting, still appears because its IP was recorded on its earlier
        // join.
        assertTrue(staff.contains("Player Bob with ban is joining the server!\nAccounts with IP: 127.0.0.2"));
        assertTrue(staff.contains("- Bob Online [Ban] {click: /checkban Bob}"), staff);
        assertTrue(staff.contains("- Alt Offline [Mute] {click: /checkmute Alt}"), staff);
        assertFalse(server.player("Bob").isOnline());
        // 50 days is the leave-during-check ban of 4320000 seconds.
        assertTrue(server.player("Bob").getKickReason().contains("You are banned for \u00a7450 days"));
    }
}
