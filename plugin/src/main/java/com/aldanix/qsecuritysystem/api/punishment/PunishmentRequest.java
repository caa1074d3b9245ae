package com.aldanix.qsecuritysystem.api.punishment;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

/**
 * Запрос на выдачу наказания через API.
 *
 * @param targetId UUID наказываемого игрока
 * @param targetName имя игрока на момент выдачи
 * @param actorId UUID сотрудника, выдающего наказание
 * @param actorName имя выдающего
 * @param type тип наказания
 * @param reason причина
 * @param createdAt время выдачи
 * @param expiresAt время окончания
 * @param silent признак тихой выдачи
 * @param source источник вызова
 * @param metadata служебные данные
 */
public record PunishmentRequest(
        UUID targetId,
        String targetName,
        UUID actorId,
        String actorName,
        PunishmentType type,
        String reason,
        Instant createdAt,
        Instant expiresAt,
        boolean silent,
        String source,
        Map<String, String> metadata
) {
}
