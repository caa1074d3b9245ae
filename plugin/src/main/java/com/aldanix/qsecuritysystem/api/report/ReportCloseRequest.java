package com.aldanix.qsecuritysystem.api.report;

import java.time.Instant;
import java.util.UUID;

/**
 * Запрос на закрытие жалобы.
 *
 * @param reportId ID жалобы
 * @param staffId UUID сотрудника
 * @param staffName имя сотрудника
 * @param comment комментарий
 * @param finalStatus финальный статус после закрытия
 * @param closedAt время закрытия
 */
public record ReportCloseRequest(
        long reportId,
        UUID staffId,
        String staffName,
        String comment,
        ReportStatus finalStatus,
        Instant closedAt
) {
}
