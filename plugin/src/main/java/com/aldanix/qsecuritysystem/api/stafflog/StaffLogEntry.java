/*
 * Carries one staff action as a record: its id and action label, who acted and on whom (UUID plus
 * name), a message, when it happened, and string metadata.
 */
package com.aldanix.qsecuritysystem.api.stafflog;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

public record StaffLogEntry(
    long id,
    String action,
    UUID staffId,
    String staffName,
    UUID targetId,
    String targetName,
    String message,
    Instant createdAt,
    Map<String, String> metadata
) {}
