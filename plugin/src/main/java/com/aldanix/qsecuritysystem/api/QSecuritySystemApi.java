package com.aldanix.qsecuritysystem.api;

import com.aldanix.qsecuritysystem.api.check.CheckApi;
import com.aldanix.qsecuritysystem.api.moderation.ModerationToolApi;
import com.aldanix.qsecuritysystem.api.player.PlayerSecurityApi;
import com.aldanix.qsecuritysystem.api.punishment.PunishmentApi;
import com.aldanix.qsecuritysystem.api.report.ReportApi;
import com.aldanix.qsecuritysystem.api.stafflog.StaffLogApi;

/**
 * Главный контракт публичного API QSecuritySystem.
 */
public interface QSecuritySystemApi {

    /**
     * Возвращает API управления наказаниями игроков.
     *
     * @return API наказаний
     */
    PunishmentApi punishments();

    /**
     * Возвращает API управления жалобами игроков.
     *
     * @return API жалоб
     */
    ReportApi reports();

    /**
     * Возвращает API управления проверками игроков.
     *
     * @return API проверок
     */
    CheckApi checks();

    /**
     * Возвращает API получения безопасных снимков игроков.
     *
     * @return API состояния игроков
     */
    PlayerSecurityApi players();

    /**
     * Возвращает API управления состояниями модерации.
     *
     * @return API модерации
     */
    ModerationToolApi moderation();

    /**
     * Возвращает API журнала действий персонала.
     *
     * @return API журнала персонала
     */
    StaffLogApi staffLogs();

    /**
     * Возвращает версию публичного API.
     *
     * @return версия API
     */
    String getApiVersion();

    /**
     * Указывает, доступно ли API для использования.
     *
     * @return true, если API можно использовать
     */
    boolean isAvailable();
}
