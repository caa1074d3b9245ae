package com.aldanix.qsecuritysystem.api.report;

/**
 * Статус жалобы.
 */
public enum ReportStatus {
    /** Жалоба открыта и требует обработки. */
    OPEN,
    /** Жалоба взята в работу сотрудником. */
    CLAIMED,
    /** Жалоба закрыта. */
    CLOSED,
    /** Жалоба отклонена. */
    REJECTED
}
