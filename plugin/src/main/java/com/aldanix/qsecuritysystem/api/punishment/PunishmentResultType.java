package com.aldanix.qsecuritysystem.api.punishment;

/**
 * Типы результатов API операций наказаний.
 */
public enum PunishmentResultType {
    /** Операция успешно выполнена. */
    SUCCESS,
    /** У игрока уже есть активное наказание выбранного типа. */
    ALREADY_HAS_ACTIVE,
    /** Передана некорректная причина. */
    INVALID_REASON,
    /** Передана некорректная длительность. */
    INVALID_DURATION,
    /** Целевой игрок не найден. */
    PLAYER_NOT_FOUND,
    /** Внутренняя ошибка. */
    INTERNAL_ERROR,
    /** Действие не поддерживается. */
    NOT_SUPPORTED
}
