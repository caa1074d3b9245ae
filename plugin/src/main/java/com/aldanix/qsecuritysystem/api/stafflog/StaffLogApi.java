/*
 * Declares a contract for recording staff action entries and reading them back by staff member, by
 * target, or as a bounded list of recent ones.
 */
package com.aldanix.qsecuritysystem.api.stafflog;

import java.util.List;
import java.util.UUID;

public interface StaffLogApi {
    void record(StaffLogEntry entry);
    List<StaffLogEntry> getByStaff(UUID staffId);
    List<StaffLogEntry> getByTarget(UUID targetId);
    List<StaffLogEntry> getRecent(int limit);
}
