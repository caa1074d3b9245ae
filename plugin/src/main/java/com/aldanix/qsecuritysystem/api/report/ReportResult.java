package com.aldanix.qsecuritysystem.api.report;

/**
 * Результат операции над жалобой.
 *
 * @param success признак успеха
 * @param message сообщение результата
 * @param report обновленная жалоба, если есть
 */
public record ReportResult(
        boolean success,
        String message,
        ReportRecord report
) {
}
