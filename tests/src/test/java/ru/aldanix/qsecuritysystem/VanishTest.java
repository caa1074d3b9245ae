/*
 * Checks that /v gives Admin invisibility and hides him from players already online and from later
 * joiners. The hidden state survives a server restart on the same data folder, and /v again makes
 * Admin visible.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class VanishTest extends PluginTestBase {

    private boolean seen(String viewer) {
        return server.player(viewer).canSee(server.player("Admin"));
    }

    @Test
    void vanishHidesFromEveryoneAlsoLaterJoinersAndAfterARestart() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /v", "join Carl 127.0.0.3");
        Player admin = server.player("Admin");
        assertTrue(admin.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertFalse(seen("Bob"));
        assertFalse(seen("Carl"));

        // clearDataFolder runs only before each test, so the second server reads the data the
        // first one left.
        server.stop();
        start();
        run("join Bob 127.0.0.2", JOIN_ADMIN);
        assertFalse(seen("Bob"));
        run("Admin: /v");
        assertTrue(seen("Bob"));
        assertTrue(received("Admin").contains("You are visible again"));
    }
}
