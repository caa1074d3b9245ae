package com.aldanix.qsecuritysystem.api.moderation;

/**
 * Результат выполнения действия модерации.
 *
 * @param success признак успеха операции
 * @param message понятное сообщение результата
 */
public record ModerationActionResult(boolean success, String message) {
}
