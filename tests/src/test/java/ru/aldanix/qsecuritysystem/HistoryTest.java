/*
 * Checks /hist output: newest entries first, seven to a page, each tagged [ACTIVE] or [KICK], plus
 * the rules for the optional filter and page arguments.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class HistoryTest extends PluginTestBase {

    private List<String> entries(String name) {
        // Entries are the message lines that begin with a bracketed tag; received holds everything
        // a player has been sent so far, so later reads include earlier pages.
        return Arrays.stream(received(name).split("\n")).filter(line -> line.startsWith("[")).toList();
    }

    @Test
    void historyIsNewestFirstSevenAPageWithTags() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /kick Bob k1");
        for (int i = 1; i <= 7; i++) {
            // The short sleep gives each mute a distinct creation time, so the newest-first order
            // m7 down to m1 is fixed.
            Thread.sleep(3);
            run("Admin: /mute Bob 1d m" + i);
        }
        run("Admin: /hist Bob");
        List<String> page = entries("Admin");
        // Eight entries at seven a page give two pages; the first holds the seven mutes, newest m7
        // first.
        assertEquals(7, page.size());
        assertEquals("[ACTIVE] MUTE | 1 day | m7", page.get(0));
        assertEquals("[ACTIVE] MUTE | 1 day | m1", page.get(6));
        assertTrue(received("Admin").contains("History: Bob | Filter: ALL | Page: 1/2"));

        run("Admin: /hist Bob ALL 2");
        // Index 7 is the first line after page one's seven, the only entry on page two: the
        // oldest, the kick.
        assertEquals("[KICK] KICK | Kick | k1", entries("Admin").get(7));
    }

    @Test
    void filterAndPageRules() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /mute Bob 1d m1", "Admin: /kick Bob k1",
                "Admin: /hist Bob kick", "Admin: /hist Bob 9", "Admin: /hist Bob WARN", "Admin: /hist Bob BAN x",
                "Admin: /hist Bob BAN");
        List<String> shown = entries("Admin");
        // The filter is case-insensitive; a page past the end shows the last page.
        assertEquals(List.of("[KICK] KICK | Kick | k1", "[KICK] KICK | Kick | k1", "[ACTIVE] MUTE | 1 day | m1"), shown);
        assertTrue(received("Admin").contains("Unknown filter. Use: BAN, MUTE, KICK, or ALL."));
        assertTrue(received("Admin").contains("Page must be a number."));
        assertTrue(received("Admin").contains("Punishment history for Bob is empty for filter BAN"));
    }
}
