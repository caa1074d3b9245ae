package com.aldanix.qsecuritysystem.api.punishment;

/**
 * Результат операции выдачи наказания.
 *
 * @param success признак успешности операции
 * @param message пользовательское сообщение результата
 * @param punishment сохраненная запись, если операция успешна
 * @param resultType внутренний тип результата
 */
public record PunishmentResult(
        boolean success,
        String message,
        PunishmentRecord punishment,
        PunishmentResultType resultType
) {
}
