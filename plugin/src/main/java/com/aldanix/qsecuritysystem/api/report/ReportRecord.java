package com.aldanix.qsecuritysystem.api.report;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

/**
 * Модель жалобы.
 *
 * @param id ID жалобы
 * @param reporterId UUID жалобщика
 * @param reporterName имя жалобщика
 * @param targetId UUID нарушителя
 * @param targetName имя нарушителя
 * @param reason причина жалобы
 * @param status текущий статус
 * @param claimedBy UUID сотрудника, который взял в работу
 * @param claimedByName имя сотрудника, который взял жалобу
 * @param closedBy UUID сотрудника, закрывшего жалобу
 * @param closedByName имя сотрудника, закрывшего жалобу
 * @param staffComment комментарий персонала
 * @param createdAt время создания
 * @param claimedAt время захвата
 * @param closedAt время закрытия
 * @param source источник жалобы
 * @param metadata дополнительные данные
 */
public record ReportRecord(
        long id,
        UUID reporterId,
        String reporterName,
        UUID targetId,
        String targetName,
        String reason,
        ReportStatus status,
        UUID claimedBy,
        String claimedByName,
        UUID closedBy,
        String closedByName,
        String staffComment,
        Instant createdAt,
        Instant claimedAt,
        Instant closedAt,
        String source,
        Map<String, String> metadata
) {
}
