package com.aldanix.qsecuritysystem.api.punishment;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

/**
 * Запись о наказании игрока.
 *
 * @param id идентификатор записи
 * @param targetId UUID наказанного игрока
 * @param targetName имя игрока на момент действия
 * @param actorId UUID модератора или сотрудника
 * @param actorName имя сотрудника
 * @param type тип наказания
 * @param reason причина наказания
 * @param createdAt время создания записи
 * @param expiresAt время истечения наказания
 * @param removedAt время снятия наказания
 * @param removedBy UUID сотрудника, снявшего наказание
 * @param removeReason причина снятия
 * @param status статус активности записи
 * @param silent указывает на тихое наказание
 * @param source источник выдачи
 * @param metadata дополнительные данные
 */
public record PunishmentRecord(
        long id,
        UUID targetId,
        String targetName,
        UUID actorId,
        String actorName,
        PunishmentType type,
        String reason,
        Instant createdAt,
        Instant expiresAt,
        Instant removedAt,
        UUID removedBy,
        String removeReason,
        String status,
        boolean silent,
        String source,
        Map<String, String> metadata
) {
}
