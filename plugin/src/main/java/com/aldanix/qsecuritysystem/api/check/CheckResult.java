package com.aldanix.qsecuritysystem.api.check;

/**
 * Результат операции проверки.
 *
 * @param success признак успеха
 * @param message понятное сообщение результата
 * @param activeCheck активная проверка после операции, если она есть
 */
public record CheckResult(
        boolean success,
        String message,
        ActiveCheckRecord activeCheck
) {
}
