package com.aldanix.qsecuritysystem.api.punishment;

/**
 * Результат операции снятия наказания.
 *
 * @param success признак успеха операции
 * @param message пользовательское сообщение
 * @param punishment сохраненное наказание, если оно найдено
 * @param resultType внутренний тип результата
 */
public record PunishmentRemoveResult(
        boolean success,
        String message,
        PunishmentRecord punishment,
        PunishmentResultType resultType
) {
}
