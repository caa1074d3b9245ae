/*
 * Exercises /spec. With a name it puts the caller into spectator mode on that player, teleporting
 * only when the target is far away or in another world. With no name it returns the caller to
 * survival.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class SpecTest extends PluginTestBase {

    @Test
    void spectateTeleportsOnlyWhenFarOrInAnotherWorldAndSpecAloneReturns() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /spec Bob");
        Player admin = server.player("Admin");
        assertEquals(GameMode.SPECTATOR, admin.getGameMode());
        assertTrue(received("Admin").contains("You are spectating Bob"));

        // At 40 blocks Admin stays at x 0, at 100 he is moved to Bob, and the move to nether moves
        // him again, so exactly two teleport messages appear.
        run("move Bob 40 0", "Admin: /spec Bob");
        assertEquals(0, admin.getLocation().x());
        run("move Bob 100 0", "Admin: /spec Bob");
        assertEquals(100, admin.getLocation().x());
        run("move Bob 100 0 nether", "Admin: /spec Bob");
        assertEquals("nether", admin.getWorld().name());
        assertEquals(2, count(received("Admin"), "You were teleported to Bob and are spectating"));

        run("Admin: /spec");
        assertEquals(GameMode.SURVIVAL, admin.getGameMode());
        assertTrue(received("Admin").contains("You left spectator mode"));
    }
}
