package com.aldanix.qsecuritysystem.api.report;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

/**
 * Запрос на создание жалобы.
 *
 * @param reporterId UUID жалобщика
 * @param reporterName имя жалобщика
 * @param targetId UUID нарушителя
 * @param targetName имя нарушителя
 * @param reason описание причины
 * @param createdAt время создания
 * @param source источник вызова
 * @param metadata дополнительные данные
 */
public record ReportCreateRequest(
        UUID reporterId,
        String reporterName,
        UUID targetId,
        String targetName,
        String reason,
        Instant createdAt,
        String source,
        Map<String, String> metadata
) {
}
