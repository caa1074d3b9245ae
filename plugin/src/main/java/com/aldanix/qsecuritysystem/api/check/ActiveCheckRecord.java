package com.aldanix.qsecuritysystem.api.check;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

/**
 * Иммутабельная модель активной проверки.
 *
 * <p>Модель не содержит ссылок на Bukkit, HikariCP или внутренний код модуля.</p>
 *
 * @param id идентификатор активного сеанса
 * @param playerId проверяемый игрок
 * @param playerName последнее известное имя проверяемого
 * @param staffId проверяющий сотрудник
 * @param staffName последнее известное имя проверяющего
 * @param reason причина проверки
 * @param startedAt время начала проверки
 * @param status статус сеанса
 * @param comment текущий комментарий
 * @param source источник действия
 * @param metadata дополнительные служебные данные
 */
public record ActiveCheckRecord(
        long id,
        UUID playerId,
        String playerName,
        UUID staffId,
        String staffName,
        String reason,
        Instant startedAt,
        CheckStatus status,
        String comment,
        String source,
        Map<String, String> metadata
) {
}
