/*
 * Runs seven moderation commands, including offline targets, an IP target and one from the
 * console, then checks that audit-log.jsonl holds one JSON object per action, in command order,
 * with its target, moderator and details.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.aldanix.qsecuritysystem.libs.gson.JsonObject;
import ru.aldanix.qsecuritysystem.libs.gson.JsonParser;

class AuditLogTest extends PluginTestBase {

    @Test
    void everyModerationActionWritesOneJsonLine() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /ban Eve 1d x", "Admin: /mute Eve 1h y", "Admin: /kick Bob z",
                "Admin: /unmute Eve", "console: /unban Eve", "Admin: /ipban 127.0.0.5 w", "Admin: /unipban 127.0.0.5");
        // Each line is parsed on its own as a JSON object, so the file must hold exactly one
        // object per line.
        List<JsonObject> lines = Files.readAllLines(new File(DATA, "audit-log.jsonl").toPath()).stream()
                .map(line -> JsonParser.parseString(line).getAsJsonObject()).toList();
        assertEquals(List.of("BAN", "MUTE", "KICK", "UNMUTE", "UNBAN", "IP_BAN", "IP_UNBAN"),
                lines.stream().map(line -> line.get("action").getAsString()).toList());
        assertEquals("Eve", lines.get(0).get("target").getAsString());
        // The 1h mute is logged with duration_seconds 3600; the console's unban names Console as
        // moderator, and the IP ban's target is the address itself.
        assertEquals(3600, lines.get(1).getAsJsonObject("details").get("duration_seconds").getAsInt());
        assertEquals("Console", lines.get(4).get("moderator").getAsString());
        assertEquals("127.0.0.5", lines.get(5).get("target").getAsString());
    }
}
