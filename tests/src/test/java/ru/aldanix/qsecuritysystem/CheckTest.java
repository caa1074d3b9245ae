/*
 * Covers /check: the checked player cannot move, break, place, drop, interact, run commands or
 * chat publicly, gets a repeating warning, and the check ends by a second /check, by timeout, by
 * confession or by leaving. Each test starts from startCheck, where Admin checks Bob while Helper,
 * who holds qsecurity.check, and Carl, who does not, are online to show who hears the check chat.
 * Durations in the punishments table are compared in seconds.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class CheckTest extends PluginTestBase {
    /**
     * Counting this text in Bob's messages measures how often the warning repeats.
     */
    private static final String WARNING = "You are being checked for cheats";

    private void startCheck() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "join Helper 127.0.0.3 qsecurity.check", "join Carl 127.0.0.4",
                "Admin: /check Bob");
    }

    /**
     * Fires the event through the plugin manager so the plugin's listeners see it, then reports
     * whether one of them cancelled it.
     */
    private boolean cancelled(Event event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    @Test
    void checkedPlayerIsFrozenWarnedAndTalksOnlyToCheckersUntilTheSecondCheck() throws Exception {
        startCheck();
        Player bob = server.player("Bob");
        assertTrue(received("Bob").contains("[title] CHECK / Follow the moderator's instructions"));
        assertTrue(received("Admin").contains("Check of player Bob has started"));
        // While frozen, Bob's move leaves him at x 0, his chat reaches Helper but not Carl, and
        // his /report is refused and writes no row.
        run("move Bob 10 10", "Bob: I am clean", "Bob: /report Carl spam");
        assertEquals(0, bob.getLocation().x());
        assertTrue(cancelled(new BlockBreakEvent(bob)) && cancelled(new BlockPlaceEvent(bob))
                && cancelled(new PlayerDropItemEvent(bob)) && cancelled(new PlayerInteractEvent(bob)));
        assertTrue(received("Helper").contains("[Check] Bob: I am clean"));
        assertFalse(received("Carl").contains("I am clean"));
        assertTrue(received("Bob").contains("You cannot do this during a check: executing commands"));
        assertEquals(List.of(), rows("SELECT id FROM reports"));

        // One warning is already there after 599 ticks and a second comes at tick 600, so it
        // repeats every 600 ticks.
        run("tick 599");
        assertEquals(1, count(received("Bob"), WARNING));
        run("tick 1");
        assertEquals(2, count(received("Bob"), WARNING));

        // A second /check on Bob ends the check: the move now works, no warning comes in the next
        // 600 ticks, and the check row is stored as completed.
        run("Admin: /check Bob", "move Bob 10 10", "tick 600");
        assertTrue(received("Admin").contains("Check of player Bob has ended"));
        assertEquals(10, bob.getLocation().x());
        assertEquals(2, count(received("Bob"), WARNING));
        assertEquals(List.of("completed"), rows("SELECT status FROM player_checks"));
    }

    @Test
    void checkEndsOnTimeout() throws Exception {
        startCheck();
        // The check lasts 6000 ticks: at 5999 it is still running and one tick later it ends.
        run("tick 5999");
        assertFalse(received("Admin").contains("has ended"));
        run("tick 1");
        assertTrue(received("Admin").contains("Check of player Bob has ended"));
    }

    @Test
    void confessionBansAndKicks() throws Exception {
        startCheck();
        run("Admin: /check confession");
        assertFalse(server.player("Bob").isOnline());
        assertTrue(server.player("Bob").getKickReason().contains("46 days"));
        // 3974400 seconds is 46 times 86400, the 46 days shown in the kick reason.
        assertEquals(List.of("BAN|3974400|Confession of using cheats"), rows("SELECT type, duration_days, reason FROM punishments"));
        assertTrue(received("Admin").contains("Player Bob has confessed to using cheats"));
    }

    @Test
    void leavingDuringACheckBans() throws Exception {
        startCheck();
        run("quit Bob");
        // Leaving mid-check bans for 4320000 seconds, which is 50 days, with the checker Admin as
        // moderator.
        assertEquals(List.of("BAN|4320000|Evasion of inspection (leaving the server)|Admin"),
                rows("SELECT type, duration_days, reason, moderator FROM punishments"));
        assertTrue(received("Admin").contains("Player Bob left the server during a check and was banned"));
    }
}
