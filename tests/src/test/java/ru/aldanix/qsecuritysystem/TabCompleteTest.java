/*
 * Checks tab completion: player names match the typed prefix ignoring case, so "B" gives Bob and
 * bert. A mute offers -s after its duration, /hist offers nothing past the name, and /check adds
 * confession to matching names.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class TabCompleteTest extends PluginTestBase {

    @Test
    void namesMatchWhatIsTypedAndCheckAlsoOffersConfession() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "join bert 127.0.0.3", "join Carl 127.0.0.4");
        Player admin = server.player("Admin");
        assertEquals(List.of("Bob", "bert"), server.tabComplete(admin, "/ban B"));
        assertEquals(List.of("-s"), server.tabComplete(admin, "/mute Bob 1d "));
        assertEquals(List.of("Carl"), server.tabComplete(admin, "/unban c"));
        assertEquals(List.of(), server.tabComplete(admin, "/hist Carl "));
        assertEquals(List.of("Carl", "confession"), server.tabComplete(admin, "/check c"));
    }
}
