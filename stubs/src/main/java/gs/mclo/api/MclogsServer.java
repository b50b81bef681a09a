/*
 * Plain stand-in for the mclo.gs paste API (not its code), kept in memory: POST /1/log stores the
 * form field "content" under a new id, GET /1/raw/<id> gives it back, and HEAD / answers 200.
 * Start: MclogsServer [port], 8765 by default, on 127.0.0.1.
 */
package gs.mclo.api;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MclogsServer {
    private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static HttpServer start(int port) throws IOException {
        Map<String, String> pastes = new ConcurrentHashMap<>();
        SecureRandom random = new SecureRandom();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (method.equals("POST") && path.equals("/1/log")) {
                String content = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "content");
                JsonObject answer = new JsonObject();
                answer.addProperty("success", content != null && !content.isEmpty());
                if (content == null || content.isEmpty()) {
                    answer.addProperty("error", "Required field 'content' not found.");
                } else {
                    StringBuilder id = new StringBuilder();
                    while (id.length() < 7) {
                        id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
                    }
                    // Pastes live only in this map, unlike the real service, which keeps them, so
                    // they are gone once the process stops.
                    pastes.put(id.toString(), content);
                    answer.addProperty("id", id.toString());
                    // The real service gives its own API host in raw; here raw points back to this
                    // server, while url still names the public site, which never receives these
                    // pastes.
                    answer.addProperty("url", "https://mclo.gs/" + id);
                    answer.addProperty("raw", address + "/1/raw/" + id);
                }
                respond(exchange, answer.get("success").getAsBoolean() ? 200 : 400, answer.toString(), "application/json");
            } else if (method.equals("GET") && path.startsWith("/1/raw/") && pastes.containsKey(path.substring(7))) {
                respond(exchange, 200, pastes.get(path.substring(7)), "text/plain; charset=utf-8");
            } else if (path.equals("/")) {
                respond(exchange, 200, "", "text/plain");
            } else {
                respond(exchange, 404, "Not found", "text/plain");
            }
        });
        server.start();
        return server;
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void respond(HttpExchange exchange, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("mclo.gs stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
