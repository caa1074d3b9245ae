package com.aldanix.qsecuritysystem.api.moderation;

import java.util.UUID;

/**
 * API управления состояниями и заметками модерации.
 */
public interface ModerationToolApi {

    /**
     * Проверяет, заморожен ли игрок.
     *
     * @param targetId UUID игрока
     * @return true, если есть активная заморозка
     */
    boolean isFrozen(UUID targetId);

    /**
     * Устанавливает состояние заморозки.
     *
     * @param targetId UUID игрока
     * @param targetName имя игрока
     * @param frozen новое состояние
     * @param actorId UUID действующего сотрудника
     * @param actorName имя действующего сотрудника
     * @param reason причина действия
     * @return результат действия
     */
    ModerationActionResult setFrozen(UUID targetId, String targetName, boolean frozen, UUID actorId, String actorName, String reason);

    /**
     * Проверяет, находится ли игрок в vanish-режиме.
     *
     * @param targetId UUID игрока
     * @return true, если vanish включен
     */
    boolean isVanished(UUID targetId);

    /**
     * Устанавливает vanish-режим.
     *
     * @param targetId UUID игрока
     * @param targetName имя игрока
     * @param vanished новое состояние
     * @param actorId UUID действующего сотрудника
     * @param actorName имя действующего сотрудника
     * @param reason причина действия
     * @return результат действия
     */
    ModerationActionResult setVanished(UUID targetId, String targetName, boolean vanished, UUID actorId, String actorName, String reason);

    /**
     * Проверяет, включен ли staff mode.
     *
     * @param targetId UUID игрока
     * @return true, если режим включен
     */
    boolean isStaffModeEnabled(UUID targetId);

    /**
     * Устанавливает режим персонала.
     *
     * @param targetId UUID игрока
     * @param targetName имя игрока
     * @param enabled новое состояние
     * @param actorId UUID действующего сотрудника
     * @param actorName имя действующего сотрудника
     * @param reason причина действия
     * @return результат действия
     */
    ModerationActionResult setStaffMode(UUID targetId, String targetName, boolean enabled, UUID actorId, String actorName, String reason);

    /**
     * Проверяет, отмечен ли игрок внутренним флагом модерации.
     *
     * @param targetId UUID игрока
     * @return true, если флаг активен
     */
    boolean isFlagged(UUID targetId);

    /**
     * Устанавливает флаг модерации.
     *
     * @param targetId UUID игрока
     * @param targetName имя игрока
     * @param flagged новое состояние
     * @param actorId UUID действующего сотрудника
     * @param actorName имя действующего сотрудника
     * @param reason причина действия
     * @return результат действия
     */
    ModerationActionResult setFlag(UUID targetId, String targetName, boolean flagged, UUID actorId, String actorName, String reason);

    /**
     * Добавляет внутреннюю заметку по игроку.
     *
     * @param targetId UUID игрока
     * @param targetName имя игрока
     * @param actorId UUID автора заметки
     * @param actorName имя автора заметки
     * @param note текст заметки
     * @return результат действия
     */
    ModerationActionResult addNote(UUID targetId, String targetName, UUID actorId, String actorName, String note);
}
