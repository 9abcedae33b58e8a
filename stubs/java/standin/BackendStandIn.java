/*
 * Stand-in for the app's content backend and push message server, which these machines lack.
 * It listens on loopback only (JDK com.sun.net.httpserver):
 *  - GET /<path> answers the file <dataDir>/<path> exactly as named, 404 when it is missing;
 *  - GET /push/register/<registrationId>?...&topic=<id>&topic=<id> stores those topics for that id;
 *  - GET /push/list/<registrationId>/<sportId> answers the topic catalogue <dataDir>/push/topics.json
 *    (a JSON array of topics) split into subscribedTopics and unsubscribedTopics for that id.
 * The bundled settings (res/raw/hockey_settings.xml) point the app's URLs here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class BackendStandIn implements HttpHandler {
    /** The port that the bundled settings name. */
    public static final int PORT = 8765;

    private final File dataDir;
    private final HttpServer server;
    private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<String, Set<String>>();

    private BackendStandIn(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static BackendStandIn start(File dataDir) throws IOException {
        return new BackendStandIn(dataDir, PORT);
    }

    /** Serves the data folder given (default stubs/data) until the process is ended. */
    public static void main(String[] args) throws IOException {
        File dataDir = new File(args.length > 0 ? args[0] : "stubs/data");
        start(dataDir);
        System.out.println("Backend stand-in on http://localhost:" + PORT + "/ serving " + dataDir.getAbsolutePath());
    }

    public void stop() {
        server.stop(0);
    }

    /** The topic ids stored for a registration id by its last register call. */
    public Set<String> getSubscriptions(String registrationId) {
        Set<String> topics = subscriptions.get(registrationId);
        return topics == null ? new CopyOnWriteArraySet<String>() : topics;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/push/register/")) {
                register(path.substring("/push/register/".length()), exchange.getRequestURI().getRawQuery());
                send(exchange, 200, "{\"status\":\"ok\"}");
            } else if (path.startsWith("/push/list/")) {
                send(exchange, 200, listTopics(path.substring("/push/list/".length()).split("/")[0]));
            } else {
                File file = new File(dataDir, path);
                if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "");
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, e.getMessage());
        }
    }

    private void register(String registrationId, String query) {
        Set<String> topics = new CopyOnWriteArraySet<String>();
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("topic=")) {
                    topics.add(URLDecoder.decode(parameter.substring("topic=".length()), StandardCharsets.UTF_8));
                }
            }
        }
        subscriptions.put(registrationId, topics);
    }

    private String listTopics(String registrationId) throws IOException, JSONException {
        File catalogue = new File(dataDir, "push/topics.json");
        JSONArray topics = catalogue.isFile()
                ? new JSONArray(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8))
                : new JSONArray();
        Set<String> subscribed = getSubscriptions(registrationId);
        JSONArray subscribedTopics = new JSONArray();
        JSONArray unsubscribedTopics = new JSONArray();
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = topics.getJSONObject(i);
            (subscribed.contains(topic.getString("topicId")) ? subscribedTopics : unsubscribedTopics).put(topic);
        }
        return new JSONObject().put("subscribedTopics", subscribedTopics)
                .put("unsubscribedTopics", unsubscribedTopics).toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Files go out as they are, so images arrive whole. */
    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
