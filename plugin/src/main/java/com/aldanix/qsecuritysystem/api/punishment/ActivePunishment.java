package com.aldanix.qsecuritysystem.api.punishment;

import java.time.Instant;
import java.util.UUID;

/**
 * Иммутабельное представление активного наказания.
 *
 * @param id идентификатор записи наказания
 * @param targetId UUID наказываемого игрока
 * @param targetName последнее известное имя наказываемого
 * @param type тип наказания
 * @param reason сохраненная причина
 * @param createdAt время выдачи
 * @param expiresAt время окончания
 * @param silent признак тихой выдачи
 */
public record ActivePunishment(
        long id,
        UUID targetId,
        String targetName,
        PunishmentType type,
        String reason,
        Instant createdAt,
        Instant expiresAt,
        boolean silent
) {
}
