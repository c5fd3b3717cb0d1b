// Stand-in for the Facebook Android SDK 3 (no network): the one active session, signed in to a local account.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Session {
    private static final String TAG = "Session";
    private static Session activeSession;
    private static int lastToken = 0;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private List<String> permissions = new ArrayList<>();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private final List<StatusCallback> callbacks = new ArrayList<>();
    private final List<String> permissions = new ArrayList<>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    JSONObject account;

    Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Makes a new session active and signs it in; allowLoginUI is not read. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        setActiveSession(session);
        session.addCallback(callback);
        session.signIn(new ArrayList<>());
        return session;
    }

    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        signIn(request.permissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: new permissions need an opened session");
        }
        // Every asked permission is granted at once with no dialog, unlike the SDK, which shows
        // the login UI where the user may refuse.
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        setState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        account = null;
        permissions.clear();
        setState(SessionState.CLOSED, null);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return new ArrayList<>(permissions);
    }

    void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void signIn(List<String> readPermissions) {
        try {
            account = Graph.readAccount();
        } catch (Exception e) {
            Log.e(TAG, "Cannot read the account: " + e);
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Cannot read the account: " + e));
            return;
        }
        accessToken = "STANDIN_TOKEN_" + (++lastToken);
        permissions.clear();
        permissions.addAll(readPermissions);
        // The state goes straight to OPENED with no OPENING step, unlike the SDK, which reports
        // OPENING while the login runs.
        setState(SessionState.OPENED, null);
    }

    private void setState(final SessionState newState, final Exception exception) {
        Log.d(TAG, state + " -> " + newState);
        state = newState;
        Handler handler = new Handler(Looper.getMainLooper());
        for (final StatusCallback callback : new ArrayList<>(callbacks)) {
            handler.post(() -> callback.call(this, newState, exception));
        }
    }
}
