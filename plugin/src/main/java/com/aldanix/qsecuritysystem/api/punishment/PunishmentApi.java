package com.aldanix.qsecuritysystem.api.punishment;

import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Контракт API для системы наказаний.
 */
public interface PunishmentApi {

    /**
     * Проверяет, заблокирован ли игрок.
     *
     * @param playerId UUID проверяемого игрока
     * @return true, если бан действует
     */
    boolean isBanned(UUID playerId);

    /**
     * Проверяет, замучен ли игрок.
     *
     * @param playerId UUID проверяемого игрока
     * @return true, если мут действует
     */
    boolean isMuted(UUID playerId);

    /**
     * Проверяет активное наказание выбранного типа.
     *
     * @param playerId UUID проверяемого игрока
     * @param type тип наказания
     * @return true, если наказание действует
     */
    boolean hasActivePunishment(UUID playerId, PunishmentType type);

    /**
     * Получает активное наказание выбранного типа.
     *
     * @param playerId UUID проверяемого игрока
     * @param type тип наказания
     * @return иммутабельная модель активного наказания
     */
    Optional<ActivePunishment> getActivePunishment(UUID playerId, PunishmentType type);

    /**
     * Получает список активных наказаний игрока.
     *
     * @param playerId UUID проверяемого игрока
     * @return список активных наказаний
     */
    List<ActivePunishment> getActivePunishments(UUID playerId);

    /**
     * Получает историю наказаний игрока.
     *
     * @param playerId UUID проверяемого игрока
     * @return список записей истории
     */
    List<PunishmentRecord> getPunishmentHistory(UUID playerId);

    /**
     * Получает историю наказаний игрока выбранного типа.
     *
     * @param playerId UUID проверяемого игрока
     * @param type тип наказания
     * @return список записей истории
     */
    List<PunishmentRecord> getPunishmentHistory(UUID playerId, PunishmentType type);

    /**
     * Получает количество наказаний выбранного типа для игрока.
     *
     * @param playerId UUID проверяемого игрока
     * @param type тип наказания
     * @return количество записей
     */
    int getPunishmentCount(UUID playerId, PunishmentType type);

    /**
     * Выдает наказание.
     *
     * @param request запрос с данными наказания
     * @return результат выдачи
     */
    PunishmentResult issuePunishment(PunishmentRequest request);

    /**
     * Снимает наказание.
     *
     * @param request запрос снятия
     * @return результат снятия
     */
    PunishmentRemoveResult removePunishment(PunishmentRemoveRequest request);

    /**
     * Получает оставшееся время активного наказания.
     *
     * @param playerId UUID игрока
     * @param type тип наказания
     * @return оставшаяся длительность, если она есть
     */
    Optional<Duration> getRemainingTime(UUID playerId, PunishmentType type);
}
