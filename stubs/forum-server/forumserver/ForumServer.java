// Stand-in (stubs/): the forum server that ForumDataManager talks to, JDK only. It serves each
// module's settings and the users of a data file (forum.properties beside it), checks passwords,
// issues session cookies, returns the signed-in user, ends sessions, and serves avatars/.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    public static final Path DIRECTORY = Paths.get("stubs/forum-server");

    private final Properties data = new Properties();
    /** Session id to user name. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ForumServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(DIRECTORY.resolve("forum.properties"))) {
            data.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? "" : cookie.replaceFirst("^.*session=([^;]*).*$", "$1");
        String user = sessions.get(session);
        String path = exchange.getRequestURI().getPath();
        Map<String, String> answer = new TreeMap<>();
        int code = 200;
        if (path.equals("/settings")) {
            String prefix = "module." + form.get("module") + ".";
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith(prefix)) {
                    answer.put(key.substring(prefix.length()), data.getProperty(key));
                }
            }
            code = answer.isEmpty() ? 404 : 200;
        } else if (path.equals("/signin")) {
            String name = form.get("username");
            if (name != null && form.get("password") != null && form.get("password").equals(data.getProperty("user." + name + ".password"))) {
                session = UUID.randomUUID().toString();
                sessions.put(session, name);
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/; HttpOnly");
                answer.put("name", name);
            } else {
                code = 403;
            }
        } else if (path.equals("/account") && user != null) {
            answer.put("id", data.getProperty("user." + user + ".id"));
            answer.put("name", user);
            answer.put("avatarUrl", data.getProperty("user." + user + ".avatarUrl"));
        } else if (path.equals("/signout") && user != null) {
            sessions.remove(session);
        } else if (path.startsWith("/avatars/") && Files.isRegularFile(DIRECTORY.resolve(path.substring(1)))) {
            send(exchange, 200, "image/png", Files.readAllBytes(DIRECTORY.resolve(path.substring(1))));
            return;
        } else {
            code = path.equals("/account") || path.equals("/signout") ? 401 : 404;
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> entry : answer.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
        }
        send(exchange, code, "application/json", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new TreeMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
