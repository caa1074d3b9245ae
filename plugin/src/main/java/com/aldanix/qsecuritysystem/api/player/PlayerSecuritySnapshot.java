package com.aldanix.qsecuritysystem.api.player;

import com.aldanix.qsecuritysystem.api.check.ActiveCheckRecord;
import com.aldanix.qsecuritysystem.api.punishment.ActivePunishment;

import java.util.Optional;
import java.util.UUID;

/**
 * Снимок безопасного текущего состояния игрока.
 *
 * @param playerId UUID игрока
 * @param playerName последнее известное имя
 * @param activeBan активный бан, если есть
 * @param activeMute активный мут, если есть
 * @param activeCheck активная проверка, если есть
 * @param punishmentCount количество наказаний
 * @param reportCount количество жалоб
 * @param warnCount количество предупреждений
 * @param frozen признак заморозки
 * @param vanished признак vanish-режима
 * @param staffMode признак staff-mode
 * @param flagged признак внутреннего флага модерации
 */
public record PlayerSecuritySnapshot(
        UUID playerId,
        String playerName,
        Optional<ActivePunishment> activeBan,
        Optional<ActivePunishment> activeMute,
        Optional<ActiveCheckRecord> activeCheck,
        int punishmentCount,
        int reportCount,
        int warnCount,
        boolean frozen,
        boolean vanished,
        boolean staffMode,
        boolean flagged
) {
}
