package com.aldanix.qsecuritysystem.api.check;

/**
 * Статус проверки игрока.
 */
public enum CheckStatus {
    /**
     * Проверка активна.
     */
    ACTIVE,
    /**
     * Проверка завершена успешно.
     */
    PASSED,
    /**
     * Проверка завершена неуспешно.
     */
    FAILED,
    /**
     * Проверка отменена.
     */
    CANCELLED
}
