package com.aldanix.qsecuritysystem.api.check;

import java.time.Instant;
import java.util.UUID;

/**
 * Запрос на завершение проверки.
 *
 * @param playerId UUID игрока
 * @param staffId UUID сотрудника
 * @param staffName имя сотрудника
 * @param comment итоговый комментарий
 * @param endedAt время завершения
 */
public record CheckEndRequest(
        UUID playerId,
        UUID staffId,
        String staffName,
        String comment,
        Instant endedAt
) {
}
