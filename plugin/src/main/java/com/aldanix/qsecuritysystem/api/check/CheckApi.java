package com.aldanix.qsecuritysystem.api.check;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * API работы с проверками игроков.
 */
public interface CheckApi {

    /**
     * Начинает проверку игрока.
     *
     * @param request параметры проверки
     * @return результат операции
     */
    CheckResult startCheck(CheckStartRequest request);

    /**
     * Успешно завершает проверку игрока.
     *
     * @param request параметры завершения
     * @return результат операции
     */
    CheckResult endCheck(CheckEndRequest request);

    /**
     * Завершает проверку как проваленную.
     *
     * @param request параметры завершения
     * @return результат операции
     */
    CheckResult failCheck(CheckEndRequest request);

    /**
     * Проверяет, находится ли игрок на проверке.
     *
     * @param playerId UUID игрока
     * @return true, если у игрока есть активная проверка
     */
    boolean isUnderCheck(UUID playerId);

    /**
     * Возвращает активную проверку игрока.
     *
     * @param playerId UUID игрока
     * @return активная проверка, если она есть
     */
    Optional<ActiveCheckRecord> getActiveCheck(UUID playerId);

    /**
     * Возвращает все активные проверки.
     *
     * @return список активных сеансов
     */
    List<ActiveCheckRecord> getActiveChecks();

    /**
     * Возвращает историю проверок игрока.
     *
     * @param targetPlayerId UUID проверяемого игрока
     * @return список записей истории
     */
    List<CheckHistoryRecord> getCheckHistory(UUID targetPlayerId);
}
