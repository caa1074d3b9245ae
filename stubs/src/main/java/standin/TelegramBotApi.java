// Stand-in for Telegram's Bot API: answers sendMessage on a loopback port and prints what it got.
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * POST /bot&lt;token&gt;/sendMessage with a form body (chat_id, text) is answered {"ok":true};
 * anything else 404. Start it with the port: java -cp server.jar standin.TelegramBotApi 8081
 */
public class TelegramBotApi {
    private final HttpServer server;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public TelegramBotApi(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new TelegramBotApi(Integer.parseInt(args[0]));
        System.out.println("Telegram Bot API stand-in listening on http://127.0.0.1:" + args[0]);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Each sendMessage received, as "chat_id: text". */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Any token passes here and a GET gets 404, while Telegram's Bot API checks the token and
        // also accepts GET.
        boolean sendMessage = exchange.getRequestMethod().equals("POST")
                && exchange.getRequestURI().getPath().matches("/bot[^/]+/sendMessage");
        if (sendMessage) {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
            String message = form.get("chat_id") + ": " + form.get("text");
            received.add(message);
            System.out.println("[telegram] sendMessage to " + message);
        }
        // A handled sendMessage gets {"ok":true} alone, without the result field holding the sent
        // Message that Telegram returns.
        byte[] answer = (sendMessage ? "{\"ok\":true}" : "{\"ok\":false}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(sendMessage ? 200 : 404, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
