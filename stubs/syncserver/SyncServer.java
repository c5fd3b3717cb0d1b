// Stand-in for the game's sync server (flow_sync.php), on 127.0.0.1 only: keeps each uid's progress in memory.
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves form-encoded posts on a free loopback port, reads the data field as JSON and keeps each
 * uid's level scores and section unlock in memory, merging each by maximum; a missing or
 * non-positive uid, or bad JSON, gets {"uid":null}.
 */
public final class SyncServer {
    private static String url;
    private static final Map<Long, Map<String, Integer>> levelsByUid = new HashMap<>();
    private static final Map<Long, Integer> unlockByUid = new HashMap<>();

    /** Starts the server once and answers its URL, http://127.0.0.1:PORT/flow_sync.php. */
    public static synchronized String start() {
        if (url == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                server.createContext("/flow_sync.php", SyncServer::handle);
                server.start();
                url = "http://127.0.0.1:" + server.getAddress().getPort() + "/flow_sync.php";
            } catch (IOException e) {
                throw new IllegalStateException("SyncServer cannot start", e);
            }
        }
        return url;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer;
        try {
            answer = sync(form.get("data")).toString();
        } catch (JSONException e) {
            answer = "{\"uid\":null}";
        }
        System.out.println("SyncServer: version=" + form.get("version") + " data=" + form.get("data") + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized JSONObject sync(String data) throws JSONException {
        JSONObject posted = new JSONObject(data != null ? data : "{}");
        long uid = posted.optLong("uid", 0);
        if (uid <= 0) {
            return new JSONObject().put("uid", JSONObject.NULL);
        }
        Map<String, Integer> levels = levelsByUid.computeIfAbsent(uid, k -> new HashMap<>());
        JSONObject postedLevels = posted.optJSONObject("levels");
        if (postedLevels != null) {
            for (Iterator<String> keys = postedLevels.keys(); keys.hasNext();) {
                String key = keys.next();
                levels.merge(key, postedLevels.optInt(key, 0), Math::max);
            }
        }
        int unlock = unlockByUid.merge(uid, posted.optInt("sections", 0), Math::max);

        JSONObject answerLevels = new JSONObject();
        for (Map.Entry<String, Integer> level : levels.entrySet()) {
            answerLevels.put(level.getKey(), level.getValue().intValue());
        }
        JSONArray sections = new JSONArray();
        // With a stored unlock of 1 and a posted sections of 2, unlock is 2 and the answer lists
        // sections 0, 1 and 2.
        for (int i = 0; i <= unlock; i++) {
            sections.put(i);
        }
        return new JSONObject().put("uid", uid).put("levels", answerLevels).put("sections", sections);
    }
}
