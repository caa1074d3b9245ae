/*
 * Drives the plugin through its public API service and checks that each call shows up in the
 * plugin's state: punishments with their expiry, reports, checks, freezing, vanish and the staff
 * log. Both tests begin with startWithApi, which starts the server, joins Admin, Bob and Eve,
 * loads the API from Bukkit's services manager and keeps Bob's and Eve's UUIDs for the requests.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.aldanix.qsecuritysystem.api.QSecuritySystemApi;
import com.aldanix.qsecuritysystem.api.check.CheckStartRequest;
import com.aldanix.qsecuritysystem.api.check.CheckStatus;
import com.aldanix.qsecuritysystem.api.punishment.ActivePunishment;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentRemoveRequest;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentRequest;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentResultType;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentType;
import com.aldanix.qsecuritysystem.api.report.ReportCloseRequest;
import com.aldanix.qsecuritysystem.api.report.ReportCreateRequest;
import com.aldanix.qsecuritysystem.api.report.ReportRecord;
import com.aldanix.qsecuritysystem.api.report.ReportStatus;
import com.aldanix.qsecuritysystem.api.stafflog.StaffLogEntry;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class ApiTest extends PluginTestBase {
    /**
     * Taken once per test instance, so every request in a test shares the same creation instant,
     * and the expiry checks below measure against it.
     */
    private final Instant now = Instant.now();
    private QSecuritySystemApi api;
    private UUID bob;
    private UUID eve;

    /**
     * The joins must come before the UUID reads, because server.player needs Bob and Eve to exist
     * on the server.
     */
    private void startWithApi() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "join Eve 127.0.0.3");
        api = Bukkit.getServicesManager().load(QSecuritySystemApi.class);
        bob = server.player("Bob").getUniqueId();
        eve = server.player("Eve").getUniqueId();
    }

    /**
     * Builds a punishment request against Bob, issued by "Api" at the fixed now; only the type and
     * expiry vary, and a null expiry makes the punishment permanent, as the BAN assertions below
     * show.
     */
    private PunishmentRequest request(PunishmentType type, Instant expiresAt) {
        return new PunishmentRequest(bob, "Bob", null, "Api", type, "by api", now, expiresAt, false, "test", Map.of());
    }

    @Test
    void punishmentsAreIssuedRemovedAndReadWithTheirExpiry() throws Exception {
        startWithApi();
        // MUTE is issued before BAN, and the history read below lists BAN, the later one, first.
        assertTrue(api.punishments().issuePunishment(request(PunishmentType.MUTE, now.plusSeconds(3600))).success());
        assertTrue(api.punishments().issuePunishment(request(PunishmentType.BAN, null)).success());
        server.getScheduler().settle();

        ActivePunishment mute = api.punishments().getActivePunishment(bob, PunishmentType.MUTE).orElseThrow();
        // The request's now and now plus 3600 s give a gap of exactly one hour, checked exactly,
        // while the remaining time only has to be at least 59 minutes because the clock has moved
        // on since now.
        assertEquals(Duration.ofHours(1), Duration.between(mute.createdAt(), mute.expiresAt()));
        assertTrue(api.punishments().getRemainingTime(bob, PunishmentType.MUTE).orElseThrow().toMinutes() >= 59);
        // The permanent ban has a null expiry and so no remaining time, and issuing it also
        // disconnects Bob.
        assertNull(api.punishments().getActivePunishment(bob, PunishmentType.BAN).orElseThrow().expiresAt());
        assertTrue(api.punishments().getRemainingTime(bob, PunishmentType.BAN).isEmpty());
        assertTrue(api.punishments().isBanned(bob));
        assertFalse(server.player("Bob").isOnline());
        assertEquals(List.of(PunishmentType.BAN, PunishmentType.MUTE),
                api.punishments().getPunishmentHistory(bob).stream().map(record -> record.type()).toList());

        assertTrue(api.punishments().removePunishment(new PunishmentRemoveRequest(bob, null, "Api", PunishmentType.MUTE, "ok", now)).success());
        server.getScheduler().settle();
        assertFalse(api.punishments().isMuted(bob));
        // Removing a KICK yields NOT_SUPPORTED, and a random UUID the plugin has never seen yields
        // PLAYER_NOT_FOUND.
        assertEquals(PunishmentResultType.NOT_SUPPORTED,
                api.punishments().removePunishment(new PunishmentRemoveRequest(bob, null, "Api", PunishmentType.KICK, "", now)).resultType());
        assertEquals(PunishmentResultType.PLAYER_NOT_FOUND,
                api.punishments().removePunishment(new PunishmentRemoveRequest(UUID.randomUUID(), null, "Api", PunishmentType.BAN, "", now)).resultType());
    }

    @Test
    void reportsChecksSnapshotsVanishAndStaffLogFollowThePluginState() throws Exception {
        startWithApi();
        // Bob reports Eve; after the settle the report is the first open one, targets Eve, is OPEN
        // and counts once in Eve's snapshot.
        api.reports().createReport(new ReportCreateRequest(bob, "Bob", eve, "Eve", "flying", now, "test", Map.of()));
        server.getScheduler().settle();
        ReportRecord report = api.reports().getOpenReports().get(0);
        assertEquals(eve, report.targetId());
        assertEquals(ReportStatus.OPEN, report.status());
        assertEquals(1, api.players().getSnapshot(eve).reportCount());
        // Closing with status CLOSED returns the updated record, and its id is then no longer
        // open.
        assertEquals(ReportStatus.CLOSED, api.reports().closeReport(
                new ReportCloseRequest(report.id(), null, "Admin", "", ReportStatus.CLOSED, now)).report().status());
        assertFalse(api.reports().isReportOpen(report.id()));

        UUID admin = server.player("Admin").getUniqueId();
        // Starting a check freezes Eve at once: the snapshot is read with no settle in between.
        assertTrue(api.checks().startCheck(new CheckStartRequest(eve, "Eve", admin, "Admin", "", now, "test", Map.of())).success());
        assertTrue(api.players().getSnapshot(eve).frozen());
        assertEquals(1, api.checks().getActiveChecks().size());
        // Unfreezing through the moderation API ends the check, and after the settle the history
        // records it as PASSED.
        assertTrue(api.moderation().setFrozen(eve, "Eve", false, admin, "Admin", "").success());
        server.getScheduler().settle();
        assertFalse(api.checks().isUnderCheck(eve));
        assertEquals(CheckStatus.PASSED, api.checks().getCheckHistory(eve).get(0).status());

        // The name argument is null here and the call still succeeds with Bob given by UUID alone.
        assertTrue(api.moderation().setVanished(bob, null, true, admin, "Admin", "").success());
        assertTrue(api.players().isVanished(bob));

        // The entry recorded for Bob is read back by target with its message intact.
        api.staffLogs().record(new StaffLogEntry(1, "NOTE", admin, "Admin", bob, "Bob", "watch", now, Map.of()));
        assertEquals("watch", api.staffLogs().getByTarget(bob).get(0).message());
        // A recent list taken earlier stays readable, unchanged, after the next record.
        List<StaffLogEntry> recent = api.staffLogs().getRecent(5);
        api.staffLogs().record(new StaffLogEntry(2, "NOTE", admin, "Admin", eve, "Eve", "again", now, Map.of()));
        assertEquals(1, recent.size());
    }
}
