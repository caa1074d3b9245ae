package com.aldanix.qsecuritysystem.api.punishment;

/**
 * Поддерживаемые в API типы наказаний.
 */
public enum PunishmentType {
    /** Блокировка игрока на сервере. */
    BAN,
    /** Ограничение чата. */
    MUTE,
    /** Отключение игрока от сервера. */
    KICK,
    /** Предупреждение. */
    WARN
}
