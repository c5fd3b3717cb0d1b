// Stand-in for the Facebook Graph API (no network): the signed-in account and the posts kept in memory.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Graph {
    private static final String TAG = "Graph";
    private static long lastId = 1000;

    /** A POST the Graph kept. */
    public static final class Post {
        public final String path;
        public final Bundle params;
        public final String id;

        Post(String path, Bundle params, String id) {
            this.path = path;
            this.params = params;
            this.id = id;
        }
    }

    /** Every kept post, oldest first; tests may read or clear it. */
    public static final List<Post> posts = Collections.synchronizedList(new ArrayList<>());

    private static final class Node implements GraphUser {
        private final JSONObject json;

        Node(JSONObject json) {
            this.json = json;
        }

        @Override
        public JSONObject getInnerJSONObject() {
            return json;
        }
    }

    /** Reads the account named by the system property "facebook.account". */
    static JSONObject readAccount() throws Exception {
        String path = System.getProperty("facebook.account", "stubs/facebook-account.json");
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    static synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** Keeps a post (as the dialogs do) and answers its new id. */
    public static String keep(String path, Bundle params) {
        Post post = new Post(path, new Bundle(params), newId());
        posts.add(post);
        Log.i(TAG, "kept " + path + " " + post.params + " -> " + post.id);
        return post.id;
    }

    static Response answer(Session session, String path, Bundle params, HttpMethod method) {
        if (session == null || !session.isOpened()) {
            return error("No open session for " + method + " " + path);
        }
        try {
            // GET me is answered from the local account file, filtered by the fields parameter,
            // and not from the Graph API over the network.
            if (method == HttpMethod.GET && path.equals("me")) {
                return new Response(new Node(fields(session.account, params.getString("fields"))), null);
            }
            if (method == HttpMethod.POST && (path.equals("me/feed") || path.equals("me/scores")
                    || path.matches("me/[^/:]+:[^/:]+"))) {
                // Feed, score and action posts are kept in the in-memory posts list under a
                // counted id and not published.
                if (!session.getPermissions().contains("publish_actions")) {
                    return error("The publish_actions permission is needed for POST " + path);
                }
                return new Response(new Node(new JSONObject().put("id", keep(path, params))), null);
            }
        } catch (JSONException e) {
            return error(e.getMessage());
        }
        return error("Unsupported request: " + method + " " + path);
    }

    private static JSONObject fields(JSONObject account, String fields) throws JSONException {
        if (fields == null) {
            return new JSONObject(account.toString());
        }
        JSONObject user = new JSONObject();
        for (String name : fields.split(",")) {
            name = name.trim();
            if (account.has(name)) {
                user.put(name, account.get(name));
            }
        }
        return user;
    }

    private static Response error(String message) {
        Log.i(TAG, message);
        return new Response(null, new FacebookRequestError(message));
    }
}
