/*
 * Appends one JSON object per line to audit-log.jsonl in the plugin data folder for each
 * moderation action, then passes the same event to the notifier when one is set. One lock
 * serialises every call, so concurrent calls cannot interleave lines. The file is opened in append
 * mode and closed for each event, so no writer stays open between calls.
 */
package ru.aldanix.qsecuritysystem.managers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.aldanix.qsecuritysystem.QSecuritySystem;
import ru.aldanix.qsecuritysystem.libs.gson.Gson;
import ru.aldanix.qsecuritysystem.libs.gson.GsonBuilder;

public class AuditLogManager {

    private final QSecuritySystem plugin;
    private final File auditFile;
    private final Object lock = new Object();
    /**
     * HTML escaping is off, so characters such as < and > in reasons stay literal in the log.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public AuditLogManager(QSecuritySystem plugin) {
        this.plugin = plugin;
        this.auditFile = new File(plugin.getDataFolder(), "audit-log.jsonl");
    }

    public void logAction(String action, String moderator, String target, Map<String, Object> details) {
        synchronized (lock) {
            try {
                File parent = auditFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    parent.mkdirs();
                }

                // A LinkedHashMap keeps insertion order, so every line lists timestamp, action,
                // moderator, target and details in that order; null details are written as an
                // empty object.
                Map<String, Object> event = new LinkedHashMap<>();
                event.put("timestamp", System.currentTimeMillis());
                event.put("action", action);
                event.put("moderator", moderator);
                event.put("target", target);
                event.put("details", details == null ? new LinkedHashMap<>() : details);

                try (BufferedWriter writer = new BufferedWriter(new FileWriter(auditFile, true))) {
                    writer.write(gson.toJson(event));
                    writer.newLine();
                }

                // This is reached only after a successful write; an IOException skips the notifier
                // and only logs a warning. The notifier gets the original details, which may be
                // null.
                if (plugin.getTelegramNotifier() != null) {
                    plugin.getTelegramNotifier().notifyAuditEvent(action, moderator, target, details);
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to write audit log entry for action: " + action);
            }
        }
    }
}
