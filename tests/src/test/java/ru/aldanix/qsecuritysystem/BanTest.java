/*
 * Follows /ban end to end: the stored row, the kick and refused rejoin, the staff message and the
 * audit line, plus how the arguments are read. Durations are stored in seconds, a reason may start
 * with a word that is not a duration, -s marks the ban silent, names are matched exactly rather
 * than by prefix, and staff are protected from all four punishing commands.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BanTest extends PluginTestBase {

    @Test
    void banStoresKicksListsTellsStaffAndAudits() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /ban Bob 1d griefing");
        // 1d is stored as 86400 in duration_days, and silent is 0 without -s.
        assertEquals(List.of("BAN|Bob|86400|griefing|Admin|0"),
                rows("SELECT type, player_name, duration_days, reason, moderator, silent FROM punishments"));
        assertFalse(server.player("Bob").isOnline());
        assertTrue(server.player("Bob").getKickReason().contains("griefing"));
        // A rejoin with the same name and IP gives null, so the banned Bob is refused.
        assertNull(server.join("Bob", "127.0.0.2", Set.of()));
        assertTrue(received("Admin").contains("Player Bob was banned for 1 day by Admin. Reason: griefing"));
        assertTrue(Files.readString(new File(DATA, "audit-log.jsonl").toPath()).contains("\"action\":\"BAN\""));
    }

    @Test
    void silentFlagAddsTheTagAndABadDurationWordStartsTheReason() throws Exception {
        start();
        run(JOIN_ADMIN, "Admin: /ban Eve forever cheating -s");
        // forever is not a duration, so the ban is permanent (stored 0) and the word opens the
        // reason; -s is left out of the reason, sets silent to 1 and adds [Silent] to the staff
        // message.
        assertEquals(List.of("0|forever cheating|1"), rows("SELECT duration_days, reason, silent FROM punishments"));
        assertTrue(received("Admin").contains("Player Eve was banned permanently by Admin. Reason: forever cheating [Silent]"));
    }

    @Test
    void aNameThatOnlyBeginsAnOnlinePlayersNameIsBannedAsTyped() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bobby 127.0.0.2", "Admin: /ban Bob 1d griefing");
        // With only Bobby online, /ban Bob does not pick Bobby by prefix; the ban is stored under
        // the typed name with the UUID text offline-Bob, and Bobby stays online.
        assertEquals(List.of("Bob|offline-Bob"), rows("SELECT player_name, player_uuid FROM punishments"));
        assertTrue(server.player("Bobby").isOnline());
    }

    @Test
    void staffTargetsAreRefused() throws Exception {
        start();
        // Mod joins holding qsecurity.kick, and that alone gets the staff refusal from ban, mute,
        // kick and check alike.
        run(JOIN_ADMIN, "join Mod 127.0.0.3 qsecurity.kick",
                "Admin: /ban Mod", "Admin: /mute Mod", "Admin: /kick Mod", "Admin: /check Mod");
        assertEquals(4, count(received("Admin"), "You cannot do this to a staff member"));
        assertEquals(List.of(), rows("SELECT type FROM punishments"));
        assertTrue(server.player("Mod").isOnline());
    }
}
