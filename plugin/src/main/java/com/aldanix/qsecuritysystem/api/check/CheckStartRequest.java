package com.aldanix.qsecuritysystem.api.check;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

/**
 * Запрос на начало проверки.
 *
 * @param playerId UUID проверяемого игрока
 * @param playerName имя проверяемого игрока
 * @param staffId UUID сотрудника
 * @param staffName имя сотрудника
 * @param reason причина проверки
 * @param startedAt время начала
 * @param source источник вызова API
 * @param metadata служебные данные
 */
public record CheckStartRequest(
        UUID playerId,
        String playerName,
        UUID staffId,
        String staffName,
        String reason,
        Instant startedAt,
        String source,
        Map<String, String> metadata
) {
}
