/*
 * Checks that ban, check and report notices reach a local Bot API endpoint from TelegramBotApi,
 * and only while the Telegram section of config.yml is enabled. Each received message is recorded
 * as the chat id, a colon and the text.
 */
package ru.aldanix.qsecuritysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.TelegramBotApi;

class TelegramTest extends PluginTestBase {
    private final TelegramBotApi telegram = new TelegramBotApi(0);

    /**
     * The field initializer can throw a checked exception, so Java requires every constructor to
     * declare it, and this empty one does.
     */
    TelegramTest() throws Exception {
    }

    @AfterEach
    void stopTelegram() {
        telegram.stop();
    }

    @Test
    void noticesGoToTheConfiguredBotApiOnlyWhileEnabled() throws Exception {
        start();
        run(JOIN_ADMIN, "join Bob 127.0.0.2", "Admin: /ban Eve 1d x");
        assertEquals(List.of(), telegram.getReceived());

        // The pairs enable sending, set a token and chat id 42, and replace the public API base
        // URL with the local port.
        editConfig("enabled: false", "enabled: true", "bot-token: ''", "bot-token: '123:abc'", "chat-id: ''", "chat-id: '42'",
                "https://api.telegram.org", "http://127.0.0.1:" + telegram.getPort());
        run("Admin: /qsecurity reload", "Admin: /ban Dan 1d cheating", "Bob: /report Carl flying",
                "Admin: /check Bob", "Admin: /reports", "click Admin 0", "click Admin 24");
        List<String> sent = telegram.getReceived();
        assertTrue(sent.get(0).startsWith("42: Action: BAN\nModerator: Admin\nTarget: Dan\nDetails: "), sent.get(0));
        assertTrue(sent.get(0).contains("reason=cheating"));
        assertTrue(sent.contains("42: Check: CHECK_STARTED\nModerator: Admin\nPlayer: Bob"));
        assertTrue(sent.contains("42: Report: REPORT_REJECTED\nModerator: Admin\nReporter: -\nReported: Carl\nReason: -\nID: 1"));

        editConfig("enabled: true", "enabled: false");
        run("Admin: /qsecurity reload", "Admin: /kick Bob");
        // After disabling and reloading, the kick adds no message, so the count stays as it was.
        assertEquals(sent.size(), telegram.getReceived().size());
    }
}
