/*
 * Checks /stafflist: with no staff online it says so, and once Admin and Mod, who holds
 * qsecurity.staff, join, it names both with a count of 2.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StaffListTest extends PluginTestBase {

    @Test
    void listsTheOnlineStaff() throws Exception {
        start();
        run("join Bob 127.0.0.2", "Bob: /stafflist", JOIN_ADMIN, "join Mod 127.0.0.3 qsecurity.staff", "Bob: /stafflist");
        assertTrue(received("Bob").contains("No staff is online"));
        assertTrue(received("Bob").contains("Staff online (2): Admin, Mod"));
    }
}
