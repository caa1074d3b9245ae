/*
 * Turns plugin events into plain-text messages and posts each one to a single chat. The three
 * notify methods only build the text, one field per line, and drop an optional field that is
 * empty. All of them go through send, which checks the settings and hands the HTTP request to a
 * Bukkit async task, so a caller on the main thread never waits on the network.
 */
package ru.aldanix.qsecuritysystem.managers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

import ru.aldanix.qsecuritysystem.QSecuritySystem;

/**
 * Posts audit, check and report events to a Telegram chat through the Bot API's sendMessage. The
 * telegram.* settings are read once when it is created; /qsecurity reload builds a new notifier.
 */
public class TelegramNotifier {
    private final QSecuritySystem plugin;
    private final boolean enabled;
    private final String botToken;
    private final String chatId;
    private final String apiUrl;

    public TelegramNotifier(QSecuritySystem plugin) {
        this.plugin = plugin;
        FileConfiguration config = plugin.getConfigManager().getConfig();
        this.enabled = config.getBoolean("telegram.enabled", false);
        this.botToken = config.getString("telegram.bot-token", "");
        this.chatId = config.getString("telegram.chat-id", "");
        this.apiUrl = config.getString("telegram.api-url", "https://api.telegram.org");
    }

    public void notifyAuditEvent(String action, String moderator, String target, Map<String, Object> details) {
        // details is printed through its toString, which for common maps reads like {reason=spam}.
        // A null or empty map adds no line.
        send("Action: " + action + "\nModerator: " + moderator + "\nTarget: " + target
                + (details == null || details.isEmpty() ? "" : "\nDetails: " + details));
    }

    public void notifyCheckEvent(String event, String moderator, String player, String reason) {
        send("Check: " + event + "\nModerator: " + moderator + "\nPlayer: " + player
                + (reason == null || reason.isEmpty() ? "" : "\nReason: " + reason));
    }

    public void notifyReportEvent(String event, String moderator, String reporter, String reported,
                                  String reason, String extra) {
        // Reason is always printed, and a null one shows as the text null. Only extra is optional.
        send("Report: " + event + "\nModerator: " + moderator + "\nReporter: " + reporter
                + "\nReported: " + reported + "\nReason: " + reason
                + (extra == null || extra.isEmpty() ? "" : "\n" + extra));
    }

    /**
     * Nothing is sent while disabled or without a token and chat id. The request runs off the main
     * thread; a failure is only logged.
     */
    private void send(String text) {
        // This check runs on the caller's thread, so a disabled notifier never schedules a task.
        if (!enabled || botToken.isEmpty() || chatId.isEmpty()) {
            return;
        }
        // Bukkit refuses to schedule for a plugin that is not enabled, so a send during shutdown
        // throws here, on the caller's thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpURLConnection connection = (HttpURLConnection)
                        new URL(apiUrl + "/bot" + botToken + "/sendMessage").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Both values are form-encoded, so newlines in the text become %0A, and an & or =
                // in a reason cannot split the form fields.
                String body = "chat_id=" + URLEncoder.encode(chatId, StandardCharsets.UTF_8)
                        + "&text=" + URLEncoder.encode(text, StandardCharsets.UTF_8);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode blocks this worker until the reply arrives. Any status other
                // than 200 is only logged, and nothing is retried.
                int status = connection.getResponseCode();
                connection.disconnect();
                if (status != 200) {
                    plugin.getLogger().warning("Telegram notice was refused with HTTP " + status);
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to send Telegram notice: " + e.getMessage());
            }
        });
    }
}
