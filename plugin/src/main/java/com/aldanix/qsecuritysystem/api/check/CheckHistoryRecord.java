package com.aldanix.qsecuritysystem.api.check;

import java.time.Instant;
import java.util.UUID;

/**
 * Запись истории проверки.
 *
 * @param id идентификатор записи истории
 * @param playerId UUID игрока
 * @param playerName имя игрока
 * @param staffId UUID проверяющего
 * @param staffName имя проверяющего
 * @param status итоговый статус
 * @param comment комментарий
 * @param startedAt время начала
 * @param endedAt время завершения
 */
public record CheckHistoryRecord(
        long id,
        UUID playerId,
        String playerName,
        UUID staffId,
        String staffName,
        CheckStatus status,
        String comment,
        Instant startedAt,
        Instant endedAt
) {
}
