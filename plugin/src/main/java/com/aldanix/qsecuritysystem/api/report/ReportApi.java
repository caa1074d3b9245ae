package com.aldanix.qsecuritysystem.api.report;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * API работы с жалобами игроков.
 */
public interface ReportApi {

    /**
     * Создает новую жалобу.
     *
     * @param request данные новой жалобы
     * @return итог операции
     */
    ReportResult createReport(ReportCreateRequest request);

    /**
     * Возвращает список открытых жалоб.
     *
     * @return список открытых записей
     */
    List<ReportRecord> getOpenReports();

    /**
     * Возвращает жалобы на выбранного игрока.
     *
     * @param targetId UUID цели
     * @return список записей
     */
    List<ReportRecord> getReportsByTarget(UUID targetId);

    /**
     * Возвращает жалобы, созданные игроком.
     *
     * @param reporterId UUID жалобщика
     * @return список записей
     */
    List<ReportRecord> getReportsByReporter(UUID reporterId);

    /**
     * Возвращает жалобу по ID.
     *
     * @param reportId ID жалобы
     * @return запись, если найдена
     */
    Optional<ReportRecord> getReportById(long reportId);

    /**
     * Захватывает жалобу сотрудником.
     *
     * @param reportId ID жалобы
     * @param staffId UUID сотрудника
     * @param staffName имя сотрудника
     * @return результат захвата
     */
    ReportResult claimReport(long reportId, UUID staffId, String staffName);

    /**
     * Закрывает жалобу.
     *
     * @param request данные закрытия
     * @return результат операции закрытия
     */
    ReportResult closeReport(ReportCloseRequest request);

    /**
     * Проверяет, открыта ли жалоба.
     *
     * @param reportId ID жалобы
     * @return true, если жалоба открыта
     */
    boolean isReportOpen(long reportId);
}
