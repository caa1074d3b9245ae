package com.aldanix.qsecuritysystem.api.punishment;

import java.time.Instant;
import java.util.UUID;

/**
 * Запрос на снятие наказания.
 *
 * @param targetId UUID игрока, с которого снимается наказание
 * @param actorId UUID сотрудника, который снимает наказание
 * @param actorName имя сотрудника
 * @param type тип снимаемого наказания
 * @param reason причина снятия
 * @param removedAt время снятия
 */
public record PunishmentRemoveRequest(
        UUID targetId,
        UUID actorId,
        String actorName,
        PunishmentType type,
        String reason,
        Instant removedAt
) {
}
