/*
 * Stand-in for the app's backend, which is not given (JDK only): what NotificationAlarmReceiver and
 * StreamingUploaderModule call. Run: java stubs/Backend.java PORT
 *   GET  /notifications/{userId}  200, that user's queued notifications as a JSON array; empties the queue
 *   POST /notifications/{userId}  queues one notification (a JSON object), as another user's message would; 201
 *   POST /upload                  multipart mediaId, type and file: keeps the file's bytes; 201, 400 without a file
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    public record Upload(String type, byte[] bytes) {}

    public static final Map<String, List<String>> notifications = new ConcurrentHashMap<>();
    public static final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Backend on http://localhost:" + args[0]);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/notifications/", Backend::notifications);
        server.createContext("/upload", Backend::upload);
        server.start();
        return server;
    }

    private static void notifications(HttpExchange exchange) throws IOException {
        String userId = exchange.getRequestURI().getPath().substring("/notifications/".length());
        List<String> queue = notifications.computeIfAbsent(userId, id -> new ArrayList<>());
        synchronized (queue) {
            if (exchange.getRequestMethod().equals("POST")) {
                queue.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply(exchange, 201, "");
            } else {
                String body = "[" + String.join(",", queue) + "]";
                queue.clear();
                reply(exchange, 200, body);
            }
        }
    }

    private static void upload(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = contentType.replaceFirst(".*boundary=", "");
        // ISO-8859-1 keeps each byte as one char, so the file's bytes come back unchanged
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split("(\r\n)?--" + Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (headersEnd >= 0 && name.find() && name.start() < headersEnd) {
                parts.put(name.group(1), part.substring(headersEnd + 4));
            }
        }
        String file = parts.get("file");
        if (file == null) {
            reply(exchange, 400, "{\"error\":\"no file\"}");
            return;
        }
        String mediaId = parts.get("mediaId");
        String type = parts.get("type");
        uploads.put(mediaId, new Upload(type, file.getBytes(StandardCharsets.ISO_8859_1)));
        reply(exchange, 201, "{\"mediaId\":\"" + mediaId + "\",\"type\":\"" + type + "\",\"bytes\":" + file.length() + "}");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
