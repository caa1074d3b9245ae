/*
 * Drives the /reports inventory menus with click lines. A head in the list opens the Report Action
 * menu for that report, whose slots 24, 11 and 15 reject, approve and spectate. Reject and approve
 * close the report, approving also adds a ban, and spectating leaves it open.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class ReportsMenuTest extends PluginTestBase {

    private Inventory menu() {
        return server.player("Admin").getOpenInventory().getTopInventory();
    }

    @Test
    void headsOpenTheirReportAndApproveRejectCloseWhileSpectateRunsSpec() throws Exception {
        start();
        run(JOIN_ADMIN, "join Mod 127.0.0.3 qsecurity.reports", "join Bob 127.0.0.2", "Bob: /report Eve flying");
        // The pause keeps the two reports apart in time; the list then shows the newer one, Dan's,
        // in slot 0 and Eve's, ID 1, in slot 1.
        Thread.sleep(5);
        run("Bob: /report Dan spamming", "Admin: /reports");
        assertEquals("\u00a7c\u00a7lReports", menu().getTitle());
        assertEquals("\u00a7bDan", menu().getItem(0).getItemMeta().getDisplayName());
        assertEquals("\u00a77ID: \u00a7c1", menu().getItem(1).getItemMeta().getLore().get(0));

        // The second head carries Eve's report ID, so it opens Eve's report.
        run("click Admin 1");
        assertEquals("\u00a7c\u00a7lReport Action", menu().getTitle());
        assertEquals("\u00a7bEve", menu().getItem(13).getItemMeta().getDisplayName());
        // Mod holds only qsecurity.reports and is still told when another moderator opens a
        // report.
        assertTrue(received("Mod").contains("Admin opened the report on Eve (flying)"));
        run("click Admin 24");
        assertTrue(received("Admin").contains("The report on Eve is rejected"));

        run("Admin: /reports", "click Admin 0", "click Admin 11");
        assertTrue(received("Admin").contains("The report on Dan is approved. Reason: spamming"));
        assertEquals(List.of("closed", "closed"), rows("SELECT status FROM reports"));
        // Approving bans the reported player, as the button says.
        assertEquals(List.of("BAN|Dan|0|spamming|Admin"), rows("SELECT type, player_name, duration_days, reason, moderator FROM punishments"));

        // Slot 15 puts Admin into spectator on the reported player Bob, and that report's status
        // stays open.
        run("Bob: /report Bob testing", "Admin: /reports", "click Admin 0", "click Admin 15");
        assertEquals(GameMode.SPECTATOR, server.player("Admin").getGameMode());
        assertTrue(received("Admin").contains("You are spectating Bob"));
        assertEquals(List.of("open"), rows("SELECT status FROM reports WHERE reported_name = 'Bob'"));
    }
}
