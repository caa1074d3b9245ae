/*
 * Exposes the plugin's moderation data through the external QSecuritySystemApi by wrapping its
 * punishment, database and check managers in six small adapters, each held in a final field. Most
 * adapters take a player UUID and turn it into a name with Bukkit before asking a manager, because
 * the managers and tables are keyed by player name. Rows come back from the database as
 * string-keyed maps, and the adapters turn them into API records with fixed defaults for missing
 * keys. Some adapters call each other through the outer fields; for example the snapshot adapter
 * combines punishments, checks and reports. Staff log entries are not stored in the database; they
 * live in a list held in memory.
 */
package ru.aldanix.qsecuritysystem.api;

import com.aldanix.qsecuritysystem.api.QSecuritySystemApi;
import com.aldanix.qsecuritysystem.api.check.ActiveCheckRecord;
import com.aldanix.qsecuritysystem.api.check.CheckApi;
import com.aldanix.qsecuritysystem.api.check.CheckEndRequest;
import com.aldanix.qsecuritysystem.api.check.CheckHistoryRecord;
import com.aldanix.qsecuritysystem.api.check.CheckResult;
import com.aldanix.qsecuritysystem.api.check.CheckStartRequest;
import com.aldanix.qsecuritysystem.api.check.CheckStatus;
import com.aldanix.qsecuritysystem.api.moderation.ModerationActionResult;
import com.aldanix.qsecuritysystem.api.moderation.ModerationToolApi;
import com.aldanix.qsecuritysystem.api.player.PlayerSecurityApi;
import com.aldanix.qsecuritysystem.api.player.PlayerSecuritySnapshot;
import com.aldanix.qsecuritysystem.api.punishment.ActivePunishment;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentApi;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentRecord;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentRemoveRequest;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentRemoveResult;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentRequest;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentResult;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentResultType;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentType;
import com.aldanix.qsecuritysystem.api.report.ReportApi;
import com.aldanix.qsecuritysystem.api.report.ReportCloseRequest;
import com.aldanix.qsecuritysystem.api.report.ReportCreateRequest;
import com.aldanix.qsecuritysystem.api.report.ReportRecord;
import com.aldanix.qsecuritysystem.api.report.ReportResult;
import com.aldanix.qsecuritysystem.api.report.ReportStatus;
import com.aldanix.qsecuritysystem.api.stafflog.StaffLogApi;
import com.aldanix.qsecuritysystem.api.stafflog.StaffLogEntry;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

/**
 * Implements every API group by delegating to the running plugin instance passed to the
 * constructor. Each accessor returns the same adapter object on every call.
 */
public class QSecuritySystemApiProvider implements QSecuritySystemApi {

    private final QSecuritySystem plugin;
    private final PunishmentApi punishmentApi;
    private final ReportApi reportApi;
    private final CheckApi checkApi;
    private final PlayerSecurityApi playerSecurityApi;
    private final ModerationToolApi moderationToolApi;
    private final StaffLogApi staffLogApi;

    /**
     * The adapters are inner classes that read sibling fields such as punishmentApi and checkApi
     * only when their methods run, so the order of these assignments does not matter. All six
     * fields are set before the constructor returns.
     */
    public QSecuritySystemApiProvider(QSecuritySystem plugin) {
        this.plugin = plugin;
        this.staffLogApi = new InMemoryStaffLogApi();
        this.moderationToolApi = new PluginModerationToolApi();
        this.punishmentApi = new PluginPunishmentApi();
        this.reportApi = new PluginReportApi();
        this.checkApi = new PluginCheckApi();
        this.playerSecurityApi = new PluginPlayerSecurityApi();
    }

    @Override
    public PunishmentApi punishments() {
        return punishmentApi;
    }

    @Override
    public ReportApi reports() {
        return reportApi;
    }

    @Override
    public CheckApi checks() {
        return checkApi;
    }

    @Override
    public PlayerSecurityApi players() {
        return playerSecurityApi;
    }

    @Override
    public ModerationToolApi moderation() {
        return moderationToolApi;
    }

    @Override
    public StaffLogApi staffLogs() {
        return staffLogApi;
    }

    /**
     * Returns the plugin's own version from its description, so the API version changes whenever
     * the plugin version does.
     */
    @Override
    public String getApiVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Reports the plugin's enabled state at the moment of the call, so callers can check it again
     * before each use.
     */
    @Override
    public boolean isAvailable() {
        return plugin.isEnabled();
    }

    /**
     * Turns a UUID into the last known player name through Bukkit. Bukkit may give null when it
     * knows no name for the id, and every caller in this class treats null as "player not found".
     */
    private String resolveName(UUID uuid) {
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
        return offlinePlayer.getName();
    }

    /**
     * Maps a stored player name back to a UUID for records that keep only names. Null or blank
     * names return null without asking Bukkit. Otherwise the id comes from Bukkit's name lookup,
     * which is deprecated in Bukkit because names are not stable identifiers.
     */
    private UUID resolvePlayerId(String playerName) {
        if (playerName == null || playerName.isBlank()) {
            return null;
        }
        @SuppressWarnings("deprecation")
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
        return offlinePlayer.getUniqueId();
    }

    /**
     * Answers punishment queries by resolving the UUID to a name and reading the punishment
     * manager or the database row maps. Issuing and removing punishments are passed on to the
     * punishment manager.
     */
    private class PluginPunishmentApi implements PunishmentApi {

        /**
         * False when the UUID has no known name, so the manager is only asked about names it can
         * look up.
         */
        @Override
        public boolean isBanned(UUID playerId) {
            String name = resolveName(playerId);
            return name != null && plugin.getPunishmentManager().isPlayerBanned(name);
        }

        @Override
        public boolean isMuted(UUID playerId) {
            String name = resolveName(playerId);
            return name != null && plugin.getPunishmentManager().isPlayerMuted(name);
        }

        @Override
        public boolean hasActivePunishment(UUID playerId, PunishmentType type) {
            return getActivePunishment(playerId, type).isPresent();
        }

        /**
         * Only BAN and MUTE have an active-row lookup. Every other type returns empty, as does an
         * unknown name or a missing row.
         */
        @Override
        public Optional<ActivePunishment> getActivePunishment(UUID playerId, PunishmentType type) {
            String name = resolveName(playerId);
            if (name == null) {
                return Optional.empty();
            }

            Map<String, Object> data = switch (type) {
                case BAN -> plugin.getDatabaseManager().getActiveBan(name);
                case MUTE -> plugin.getDatabaseManager().getActiveMute(name);
                default -> null;
            };

            if (data == null) {
                return Optional.empty();
            }

            // issued_at is read as epoch milliseconds and duration as seconds. A duration of 0 or
            // less means the punishment never expires, so expiresAt stays null. Example: issued_at
            // 1000 and duration 60 give createdAt at 1000 ms and expiresAt at 61000 ms.
            long issuedAt = ((Number) data.getOrDefault("issued_at", 0L)).longValue();
            int duration = ((Number) data.getOrDefault("duration", 0)).intValue();
            Instant createdAt = Instant.ofEpochMilli(issuedAt);
            Instant expiresAt = duration > 0 ? createdAt.plusSeconds(duration) : null;

            // The active row map carries no id, so the record always gets -1. Only a Boolean TRUE
            // under "silent" marks the punishment as silent.
            return Optional.of(new ActivePunishment(
                    -1L,
                    playerId,
                    name,
                    type,
                    String.valueOf(data.getOrDefault("reason", "Not specified")),
                    createdAt,
                    expiresAt,
                    Boolean.TRUE.equals(data.get("silent"))
            ));
        }

        /**
         * Holds at most two entries, a ban first and then a mute, because only those two types
         * have an active lookup.
         */
        @Override
        public List<ActivePunishment> getActivePunishments(UUID playerId) {
            List<ActivePunishment> active = new ArrayList<>();
            getActivePunishment(playerId, PunishmentType.BAN).ifPresent(active::add);
            getActivePunishment(playerId, PunishmentType.MUTE).ifPresent(active::add);
            return active;
        }

        /**
         * Builds records from the manager's history rows in the order the manager returns them. An
         * unknown name gives an empty list.
         */
        @Override
        public List<PunishmentRecord> getPunishmentHistory(UUID playerId) {
            String name = resolveName(playerId);
            if (name == null) {
                return List.of();
            }

            List<Map<String, Object>> history = plugin.getPunishmentManager().getPlayerHistory(name);
            List<PunishmentRecord> records = new ArrayList<>();
            // The record id is the 1-based position in this list, not a database key, so the same
            // punishment can get a different id once the history changes.
            for (int i = 0; i < history.size(); i++) {
                Map<String, Object> row = history.get(i);
                // A missing type defaults to BAN. PunishmentType.valueOf throws
                // IllegalArgumentException for text that matches no constant, and this method does
                // not catch it.
                String typeText = String.valueOf(row.getOrDefault("type", "BAN"));
                PunishmentType type = PunishmentType.valueOf(typeText);
                long issuedAt = ((Number) row.getOrDefault("issued_at", 0L)).longValue();
                int duration = ((Number) row.getOrDefault("duration", 0)).intValue();
                Instant createdAt = Instant.ofEpochMilli(issuedAt);
                Instant expiresAt = duration > 0 ? createdAt.plusSeconds(duration) : null;

                records.add(new PunishmentRecord(
                        i + 1L,
                        playerId,
                        name,
                        null,
                        String.valueOf(row.getOrDefault("moderator", "System")),
                        type,
                        String.valueOf(row.getOrDefault("reason", "Not specified")),
                        createdAt,
                        expiresAt,
                        null,
                        null,
                        null,
                        // The same tags as /hist: kicks are KICK, and a timed punishment is
                        // EXPIRED once its expiry has passed.
                        type == PunishmentType.KICK ? "KICK"
                                : expiresAt != null && !expiresAt.isAfter(Instant.now()) ? "EXPIRED" : "ACTIVE",
                        Boolean.TRUE.equals(row.get("silent")),
                        "PLUGIN",
                        Map.of()
                ));
            }
            return records;
        }

        /**
         * Loads the whole history again on each call and keeps only the requested type. Active and
         * expired records are both counted.
         */
        @Override
        public List<PunishmentRecord> getPunishmentHistory(UUID playerId, PunishmentType type) {
            return getPunishmentHistory(playerId).stream()
                    .filter(record -> record.type() == type)
                    .collect(Collectors.toList());
        }

        /**
         * Counts every record of the type in the history, including expired ones and kicks.
         */
        @Override
        public int getPunishmentCount(UUID playerId, PunishmentType type) {
            return getPunishmentHistory(playerId, type).size();
        }

        @Override
        public PunishmentResult issuePunishment(PunishmentRequest request) {
            try {
                // A missing target name is reported as PLAYER_NOT_FOUND before any manager call,
                // because the manager methods are called by name.
                if (request.targetName() == null || request.targetName().isBlank()) {
                    return new PunishmentResult(false, "targetName is required", null, PunishmentResultType.PLAYER_NOT_FOUND);
                }

                // With no expiresAt the duration is 0, which getActivePunishment reads as
                // permanent. Example: createdAt 12:00:00 and expiresAt 13:00:00 give 3600 seconds.
                // The long seconds value is cast to int.
                int durationSeconds = request.expiresAt() == null
                        ? 0
                        : (int) Duration.between(request.createdAt(), request.expiresAt()).getSeconds();
                // A null actor is recorded as "System", the same default the history mapping uses
                // for a missing moderator.
                String actor = request.actorName() == null ? "System" : request.actorName();

                switch (request.type()) {
                    // The target id is passed as text. String.valueOf turns a null UUID into the
                    // string "null".
                    case BAN -> plugin.getPunishmentManager().banPlayer(
                            request.targetName(),
                            String.valueOf(request.targetId()),
                            durationSeconds,
                            request.reason(),
                            request.silent(),
                            actor
                    );
                    case MUTE -> plugin.getPunishmentManager().mutePlayer(
                            request.targetName(),
                            String.valueOf(request.targetId()),
                            durationSeconds,
                            request.reason(),
                            request.silent(),
                            actor
                    );
                    // A kick takes no duration or target id, so the value computed above is not
                    // used for it.
                    case KICK -> plugin.getPunishmentManager().kickPlayer(
                            request.targetName(),
                            request.reason(),
                            request.silent(),
                            actor
                    );
                    // WARN and any other type are refused with NOT_SUPPORTED before any record
                    // lookup.
                    default -> {
                        return new PunishmentResult(false, "Unsupported punishment type", null, PunishmentResultType.NOT_SUPPORTED);
                    }
                }

                // The returned record is the first entry of the history fetched by targetId, not
                // by targetName. It may be null when that history is empty.
                PunishmentRecord record = getPunishmentHistory(request.targetId()).stream().findFirst().orElse(null);
                return new PunishmentResult(true, "Punishment issued", record, PunishmentResultType.SUCCESS);
            } catch (Exception ex) {
                return new PunishmentResult(false, ex.getMessage(), null, PunishmentResultType.INTERNAL_ERROR);
            }
        }

        @Override
        public PunishmentRemoveResult removePunishment(PunishmentRemoveRequest request) {
            // Removal is keyed by the name resolved from the UUID, not by any name carried in the
            // request.
            String name = resolveName(request.targetId());
            if (name == null) {
                return new PunishmentRemoveResult(false, "Target not found", null, PunishmentResultType.PLAYER_NOT_FOUND);
            }

            // Only bans and mutes can be removed; kicks and warns are refused with NOT_SUPPORTED.
            if (request.type() != PunishmentType.BAN && request.type() != PunishmentType.MUTE) {
                return new PunishmentRemoveResult(false, "Unsupported remove operation", null, PunishmentResultType.NOT_SUPPORTED);
            }

            // The database row is removed first. For a mute the manager is then also told to
            // unmute, with the request's reason and actor. Bans get only the database removal.
            plugin.getDatabaseManager().removePunishment(name, request.type().name());
            if (request.type() == PunishmentType.MUTE) {
                plugin.getPunishmentManager().unmutePlayer(name, request.reason(), request.actorName());
            }
            return new PunishmentRemoveResult(true, "Punishment removed", null, PunishmentResultType.SUCCESS);
        }

        /**
         * Empty for permanent or missing punishments. If expiresAt has already passed while the
         * row still counts as active, the Duration is negative.
         */
        @Override
        public Optional<Duration> getRemainingTime(UUID playerId, PunishmentType type) {
            return getActivePunishment(playerId, type)
                    .filter(active -> active.expiresAt() != null)
                    .map(active -> Duration.between(Instant.now(), active.expiresAt()));
        }
    }

    /**
     * Maps report rows from the database into ReportRecord values. Rows hold names only, so the
     * UUIDs in each record are looked up again through Bukkit.
     */
    private class PluginReportApi implements ReportApi {

        @Override
        public ReportResult createReport(ReportCreateRequest request) {
            // The target UUID is stored as text. The result carries no record because the save
            // call gives back no id.
            plugin.getDatabaseManager().saveReport(
                    String.valueOf(request.targetId()),
                    request.targetName(),
                    request.reporterName(),
                    request.reason(),
                    ""
            );
            return new ReportResult(true, "Report created", null);
        }

        @Override
        public List<ReportRecord> getOpenReports() {
            return mapReports(plugin.getDatabaseManager().getReports("open"));
        }

        /**
         * Only open reports are searched; closed or rejected reports against the target are left
         * out. Matching compares UUIDs resolved from the stored names.
         */
        @Override
        public List<ReportRecord> getReportsByTarget(UUID targetId) {
            return mapReports(plugin.getDatabaseManager().getReports("open")).stream()
                    .filter(report -> targetId.equals(report.targetId()))
                    .collect(Collectors.toList());
        }

        /**
         * As with target lookups, only open reports are searched, matched on the UUID resolved
         * from the stored reporter name.
         */
        @Override
        public List<ReportRecord> getReportsByReporter(UUID reporterId) {
            return mapReports(plugin.getDatabaseManager().getReports("open")).stream()
                    .filter(report -> reporterId.equals(report.reporterId()))
                    .collect(Collectors.toList());
        }

        @Override
        public Optional<ReportRecord> getReportById(long reportId) {
            // The id is cast to int for the database call.
            Map<String, Object> report = plugin.getDatabaseManager().getReportById((int) reportId);
            if (report == null) {
                return Optional.empty();
            }
            return Optional.of(mapReport(report));
        }

        /**
         * Always fails; no report is changed.
         */
        @Override
        public ReportResult claimReport(long reportId, UUID staffId, String staffName) {
            return new ReportResult(false, "Claim operation is not supported by current storage schema", null);
        }

        @Override
        public ReportResult closeReport(ReportCloseRequest request) {
            // Closes the row first and then reads it back, so the returned record shows its state
            // after closing, or null if the read finds no row.
            plugin.getDatabaseManager().closeReport((int) request.reportId());
            return new ReportResult(true, "Report closed", getReportById(request.reportId()).orElse(null));
        }

        /**
         * A missing report counts as not open.
         */
        @Override
        public boolean isReportOpen(long reportId) {
            return getReportById(reportId)
                    .map(report -> report.status() == ReportStatus.OPEN)
                    .orElse(false);
        }

        private List<ReportRecord> mapReports(List<Map<String, Object>> reports) {
            return reports.stream().map(this::mapReport).collect(Collectors.toList());
        }

        /**
         * Missing columns fall back to id 0, empty names and reason, status "open" and createdAt
         * at the epoch.
         */
        private ReportRecord mapReport(Map<String, Object> report) {
            long id = ((Number) report.getOrDefault("id", 0)).longValue();
            String reportedName = String.valueOf(report.getOrDefault("reported_name", ""));
            String reporterName = String.valueOf(report.getOrDefault("reporter_name", ""));
            UUID targetId = resolvePlayerId(reportedName);
            UUID reporterId = resolvePlayerId(reporterName);
            // Status text is matched without regard to case, and any value other than closed,
            // rejected or claimed becomes OPEN. Example: "Closed" becomes CLOSED, while "pending"
            // becomes OPEN.
            String rawStatus = String.valueOf(report.getOrDefault("status", "open")).toUpperCase(Locale.ROOT);
            ReportStatus status = switch (rawStatus) {
                case "CLOSED" -> ReportStatus.CLOSED;
                case "REJECTED" -> ReportStatus.REJECTED;
                case "CLAIMED" -> ReportStatus.CLAIMED;
                default -> ReportStatus.OPEN;
            };

            Instant createdAt = Instant.ofEpochMilli(((Number) report.getOrDefault("created_at", 0L)).longValue());

            return new ReportRecord(
                    id,
                    reporterId,
                    reporterName,
                    targetId,
                    reportedName,
                    String.valueOf(report.getOrDefault("reason", "")),
                    status,
                    null,
                    null,
                    null,
                    null,
                    null,
                    createdAt,
                    null,
                    null,
                    "PLUGIN",
                    Map.of()
            );
        }
    }

    /**
     * Adapts the check manager, which works with online Player objects and player names, to
     * UUID-based check calls.
     */
    private class PluginCheckApi implements CheckApi {

        @Override
        public CheckResult startCheck(CheckStartRequest request) {
            // Both the player and the staff member must be online, because the manager takes
            // Player objects. A null staffId fails the same way as an offline staff member.
            Player player = Bukkit.getPlayer(request.playerId());
            Player staff = request.staffId() == null ? null : Bukkit.getPlayer(request.staffId());
            if (player == null || staff == null) {
                return new CheckResult(false, "Player or staff must be online", null);
            }

            plugin.getCheckManager().startCheck(player, staff);
            // The returned record is rebuilt by getActiveCheck. It is null if the manager does not
            // report the player as in a check.
            return new CheckResult(true, "Check started", getActiveCheck(request.playerId()).orElse(null));
        }

        @Override
        public CheckResult endCheck(CheckEndRequest request) {
            Player player = Bukkit.getPlayer(request.playerId());
            if (player == null) {
                return new CheckResult(false, "Player must be online to end check", null);
            }
            plugin.getCheckManager().endCheck(player);
            return new CheckResult(true, "Check ended", null);
        }

        /**
         * Ends the check in the same way as a normal end; no failed status is recorded here.
         */
        @Override
        public CheckResult failCheck(CheckEndRequest request) {
            return endCheck(request);
        }

        @Override
        public boolean isUnderCheck(UUID playerId) {
            String playerName = resolveName(playerId);
            return playerName != null && plugin.getCheckManager().isPlayerInCheck(playerName);
        }

        /**
         * The manager only reports whether a name is in a check, so the record is filled with
         * fixed values: id -1, staff "Unknown", and a start time of now. Each call therefore gives
         * a different startedAt.
         */
        @Override
        public Optional<ActiveCheckRecord> getActiveCheck(UUID playerId) {
            String playerName = resolveName(playerId);
            if (playerName == null || !plugin.getCheckManager().isPlayerInCheck(playerName)) {
                return Optional.empty();
            }

            return Optional.of(new ActiveCheckRecord(
                    -1L,
                    playerId,
                    playerName,
                    null,
                    "Unknown",
                    "",
                    Instant.now(),
                    CheckStatus.ACTIVE,
                    "",
                    "PLUGIN",
                    Map.of()
            ));
        }

        @Override
        public List<ActiveCheckRecord> getActiveChecks() {
            // Names from the manager are turned back into UUIDs and passed through getActiveCheck.
            // Names that resolve to no UUID, or that are no longer in a check, are dropped.
            return plugin.getCheckManager().getPlayersInCheck().stream()
                    .map(name -> {
                        UUID playerId = resolvePlayerId(name);
                        return playerId == null ? null : getActiveCheck(playerId).orElse(null);
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
        }

        @Override
        public List<CheckHistoryRecord> getCheckHistory(UUID playerId) {
            // The list is created before the try block so that rows read before an exception are
            // still returned.
            List<CheckHistoryRecord> history = new ArrayList<>();
            try {
                String playerName = resolveName(playerId);
                if (playerName == null) {
                    return history;
                }

                // Rows are newest first by started_at. Any status other than "active" in any case
                // is reported as PASSED. Statement and result set are closed on every path.
                try (PreparedStatement statement = plugin.getDatabaseManager().getConnection()
                        .prepareStatement("SELECT id, player_name, moderator, started_at, status FROM player_checks WHERE player_name = ? ORDER BY started_at DESC")) {
                    statement.setString(1, playerName);
                    try (ResultSet resultSet = statement.executeQuery()) {
                        while (resultSet.next()) {
                            String status = resultSet.getString("status");
                            // The moderator column is the only staff detail available, so the
                            // staff UUID is null. started_at is read as epoch milliseconds.
                            history.add(new CheckHistoryRecord(
                                    resultSet.getLong("id"),
                                    playerId,
                                    playerName,
                                    null,
                                    resultSet.getString("moderator"),
                                    "active".equalsIgnoreCase(status) ? CheckStatus.ACTIVE : CheckStatus.PASSED,
                                    "",
                                    Instant.ofEpochMilli(resultSet.getLong("started_at")),
                                    null
                            ));
                        }
                    }
                }
            } catch (Exception ex) {
                // Ignore and return partial list.
            }
            return history;
        }
    }

    /**
     * Builds per-player security views by combining the punishment, check and report adapters
     * through the outer fields.
     */
    private class PluginPlayerSecurityApi implements PlayerSecurityApi {

        /**
         * Always present, because getSnapshot returns a placeholder for unknown players instead of
         * failing.
         */
        @Override
        public Optional<PlayerSecuritySnapshot> getProfile(UUID playerId) {
            return Optional.of(getSnapshot(playerId));
        }

        @Override
        public PlayerSecuritySnapshot getSnapshot(UUID playerId) {
            // An unknown name gives a snapshot named "Unknown" with no active entries, zero counts
            // and every flag false.
            String playerName = resolveName(playerId);
            if (playerName == null) {
                return new PlayerSecuritySnapshot(
                        playerId,
                        "Unknown",
                        Optional.empty(),
                        Optional.empty(),
                        Optional.empty(),
                        0,
                        0,
                        0,
                        false,
                        false,
                        false,
                        false
                );
            }

            // Each of the counts below reloads data: the full history is fetched twice and the
            // open reports once for every snapshot.
            Optional<ActivePunishment> activeBan = punishmentApi.getActivePunishment(playerId, PunishmentType.BAN);
            Optional<ActivePunishment> activeMute = punishmentApi.getActivePunishment(playerId, PunishmentType.MUTE);
            Optional<ActiveCheckRecord> activeCheck = checkApi.getActiveCheck(playerId);
            // The punishment count covers every type and status, the report count covers only open
            // reports, and the warn count only WARN records.
            int punishmentCount = punishmentApi.getPunishmentHistory(playerId).size();
            int reportCount = reportApi.getReportsByTarget(playerId).size();
            int warnCount = punishmentApi.getPunishmentHistory(playerId, PunishmentType.WARN).size();

            return new PlayerSecuritySnapshot(
                    playerId,
                    playerName,
                    activeBan,
                    activeMute,
                    activeCheck,
                    punishmentCount,
                    reportCount,
                    warnCount,
                    isFrozen(playerId),
                    isVanished(playerId),
                    isStaffModeEnabled(playerId),
                    isFlagged(playerId)
            );
        }

        /**
         * Being frozen is the same as being under a check; there is no separate freeze state.
         */
        @Override
        public boolean isFrozen(UUID playerId) {
            return checkApi.isUnderCheck(playerId);
        }

        @Override
        public boolean isVanished(UUID playerId) {
            String playerName = resolveName(playerId);
            return playerName != null && plugin.getPunishmentManager().isVanished(playerName);
        }

        /**
         * Always false, matching the moderation adapter, which also refuses to change this state.
         */
        @Override
        public boolean isStaffModeEnabled(UUID playerId) {
            return false;
        }

        @Override
        public boolean isFlagged(UUID playerId) {
            return false;
        }
    }

    /**
     * Moderation tools mapped onto existing features: freeze uses checks and vanish uses the
     * punishment manager. Staff mode, flags and notes always return failure.
     */
    private class PluginModerationToolApi implements ModerationToolApi {

        @Override
        public boolean isFrozen(UUID playerId) {
            return checkApi.isUnderCheck(playerId);
        }

        @Override
        public ModerationActionResult setFrozen(UUID playerId, String playerName, boolean frozen, UUID actorId, String actorName, String reason) {
            // Freezing cannot be requested directly; a player becomes frozen only by starting a
            // check.
            if (frozen) {
                return new ModerationActionResult(false, "Manual freeze API is not yet supported; use check flow");
            }

            // Unfreezing ends the player's check, so the player must be online to be passed to the
            // check manager.
            Player player = Bukkit.getPlayer(playerId);
            if (player != null) {
                plugin.getCheckManager().endCheck(player);
                return new ModerationActionResult(true, "Player unfrozen via check termination");
            }
            return new ModerationActionResult(false, "Player must be online to unfreeze");
        }

        @Override
        public boolean isVanished(UUID playerId) {
            return playerSecurityApi.isVanished(playerId);
        }

        @Override
        public ModerationActionResult setVanished(UUID playerId, String playerName, boolean vanished, UUID actorId, String actorName, String reason) {
            // A name given by the caller takes priority over the one resolved from the UUID, so
            // vanish can be set for a name Bukkit does not know.
            String resolved = playerName != null ? playerName : resolveName(playerId);
            if (resolved == null) {
                return new ModerationActionResult(false, "Player not found");
            }

            plugin.getPunishmentManager().setVanished(resolved, vanished);
            return new ModerationActionResult(true, "Vanish state updated");
        }

        @Override
        public boolean isStaffModeEnabled(UUID playerId) {
            return false;
        }

        @Override
        public ModerationActionResult setStaffMode(UUID playerId, String playerName, boolean enabled, UUID actorId, String actorName, String reason) {
            return new ModerationActionResult(false, "Staff mode is not available in this plugin build");
        }

        @Override
        public boolean isFlagged(UUID playerId) {
            return false;
        }

        @Override
        public ModerationActionResult setFlag(UUID playerId, String playerName, boolean flagged, UUID actorId, String actorName, String reason) {
            return new ModerationActionResult(false, "Flag storage is not available in this plugin build");
        }

        @Override
        public ModerationActionResult addNote(UUID playerId, String playerName, UUID actorId, String actorName, String note) {
            return new ModerationActionResult(false, "Notes are not available in this plugin build");
        }
    }

    /**
     * Keeps staff log entries in insertion order, in memory only, for the life of this provider.
     * Nothing removes entries.
     */
    private static class InMemoryStaffLogApi implements StaffLogApi {

        /**
         * A copy-on-write list lets reads stream over a snapshot while other threads add entries,
         * at the cost of copying the list on each add.
         */
        private final List<StaffLogEntry> entries = new CopyOnWriteArrayList<>();

        @Override
        public void record(StaffLogEntry entry) {
            entries.add(entry);
        }

        @Override
        public List<StaffLogEntry> getByStaff(UUID staffId) {
            // Matching calls equals on the argument, so a null staffId would throw
            // NullPointerException.
            return entries.stream().filter(entry -> staffId.equals(entry.staffId())).collect(Collectors.toList());
        }

        @Override
        public List<StaffLogEntry> getByTarget(UUID targetId) {
            return entries.stream().filter(entry -> targetId.equals(entry.targetId())).collect(Collectors.toList());
        }

        /**
         * Returns the last limit entries, oldest first. Example: with 10 entries and a limit of 3,
         * from is 7 and entries 7 to 9 are returned. A limit larger than the list returns every
         * entry.
         */
        @Override
        public List<StaffLogEntry> getRecent(int limit) {
            if (limit <= 0) {
                return List.of();
            }
            int from = Math.max(entries.size() - limit, 0);
            // The result is a copy of those entries, so later records leave it as it was taken.
            return new ArrayList<>(entries.subList(from, entries.size()));
        }
    }
}
