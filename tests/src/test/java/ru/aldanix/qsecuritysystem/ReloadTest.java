/*
 * Checks that /qsecurity reload rereads config.yml: after the staff-list format is edited on disk,
 * /stafflist keeps the old wording until the reload and uses the new one right after it.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReloadTest extends PluginTestBase {

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        start();
        run(JOIN_ADMIN);
        editConfig("'&7Staff online (<count>): &a<staff>'", "'&7On duty: <staff> (<count>)'");
        run("Admin: /stafflist", "Admin: /qsecurity reload", "Admin: /stafflist");
        assertTrue(received("Admin").contains("Staff online (1): Admin\nqSecuritySystem configuration has been reloaded\nOn duty: Admin (1)"));
    }
}
