package com.aldanix.qsecuritysystem.api.player;

import java.util.Optional;
import java.util.UUID;

/**
 * API получения результирующего состояния игрока в системе.
 */
public interface PlayerSecurityApi {

    /**
     * Возвращает снимок состояния игрока, если профиль игрока найден.
     *
     * @param playerId UUID игрока
     * @return Optional со снимком
     */
    Optional<PlayerSecuritySnapshot> getProfile(UUID playerId);

    /**
     * Возвращает безопасный снимок состояния игрока.
     *
     * @param playerId UUID игрока
     * @return снимок состояния
     */
    PlayerSecuritySnapshot getSnapshot(UUID playerId);

    /**
     * Проверяет, заморожен ли игрок.
     *
     * @param playerId UUID игрока
     * @return true, если заморозка активна
     */
    boolean isFrozen(UUID playerId);

    /**
     * Проверяет, активен ли vanish.
     *
     * @param playerId UUID игрока
     * @return true, если vanish включен
     */
    boolean isVanished(UUID playerId);

    /**
     * Проверяет, включен ли staff mode.
     *
     * @param playerId UUID игрока
     * @return true, если режим включен
     */
    boolean isStaffModeEnabled(UUID playerId);

    /**
     * Проверяет, помечен ли игрок внутренним флагом.
     *
     * @param playerId UUID игрока
     * @return true, если флаг активен
     */
    boolean isFlagged(UUID playerId);
}
